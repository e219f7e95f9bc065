package data;

import java.util.ListIterator;
import java.util.Vector;

public class Rut {
    public static void main(String[] args) {
        String valor = "12345678-5";
        verificar(valor);
    }

    // valida el digito verificador (modulo 11) de un rut con formato "numero-digito"
    public static boolean verificar(String rut) {

        // Expects a single '-' between number and check digit. Dots are stripped from the number,
        // and the check digit is an integer or K (either case), which stands for 10.
        String [] valor = rut.split("-");
        valor[0] = valor[0].replace(".", "");
        Integer verificador = valor[1].equalsIgnoreCase("K") ? 10 : Integer.valueOf(valor[1]);
        Vector<Integer> numeros = new Vector<Integer>(12);
        for (char letra : valor[0].toCharArray()) {
            numeros.add(Character.getNumericValue(letra) );
        }
        numeros.trimToSize();
        ListIterator<Integer> lista = numeros.listIterator(numeros.size()) ;
        // Weights 2 to 7 are applied from the rightmost digit and cycle back to 2. For
        // "12345678-5": 8·2+7·3+6·4+5·5+4·6+3·7+2·2+1·3 = 138, 138 % 11 = 6, 11 − 6 = 5, which
        // matches.
        int multiplicador = 2;
        int res = 0;
        while (lista.hasPrevious()) {
            if (multiplicador > 7) {
                multiplicador = 2;
            }
            
            int num = lista.previous();

            res += num * multiplicador;
            multiplicador ++;
        }
        res %= 11;
        res = 11 - res;
        // A remainder of 0 would give 11, which maps to digit 0.
        if (res == 11) {
            res = 0;
        }
        if (res == verificador) {
            return true;
        }
        return false;

    }
}
