/*
 * String checks and splitting that work on the platform-default bytes of the text.
 */
package utils;

import java.util.ArrayList;

public class miutils {
    public static Boolean isBlanc(String cadena) {
        // An empty string has no bytes, so it counts as blank; a tab is not a space, so it does
        // not.
        for (byte caracter: cadena.getBytes())
            if ((char) caracter != ' ') return false;
        return true;
    }

    public static Boolean hasnumber(String cadena) {
        for (byte caracter: cadena.getBytes())
            if ((char) caracter >= '0' && (char) caracter <= '9') return true;
        return false;
    }

    public static ArrayList<String> separar_por_espacios(String cadena) {
        ArrayList<String> nueva = new ArrayList<>();
        for (String string: cadena.split(" "))
            if (!string.equals("")) nueva.add(string);
        return nueva;
    }
}
