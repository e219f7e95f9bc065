#!/usr/bin/env bash
# STAND-IN: servidor de correo de prueba, no es parte del programa. Reemplaza al servidor SMTP
# real para probar "Enviar reportes": corre GreenMail standalone (com.icegreen, de Maven Central)
# solo en 127.0.0.1, con SMTPS en el puerto 3465 y el usuario/contrasena del config.yaml por
# defecto (tesoreria@localhost / tesoreria), e IMAP en el puerto 3143 para leer lo recibido
# (cada destinatario entra con su correo como usuario y como contrasena).
# Crea en stubs/trabajo/ (fuera de git), o en la carpeta que se le pase, el certificado del
# servidor y confianza.p12, el almacen de confianza que el programa recibe con
# -Djavax.net.ssl.trustStore (ver README).
set -euo pipefail
trabajo="${1:-$(cd "$(dirname "$0")" && pwd)/trabajo}"
version=1.6.15
jar="$HOME/.m2/repository/com/icegreen/greenmail-standalone/$version/greenmail-standalone-$version.jar"
mkdir -p "$trabajo"
[ -f "$jar" ] || mvn -q dependency:get -Dartifact=com.icegreen:greenmail-standalone:$version
if [ ! -f "$trabajo/confianza.p12" ]; then
	keytool -genkeypair -alias localhost -keyalg RSA -dname CN=localhost -validity 3650 -storetype PKCS12 \
		-keystore "$trabajo/servidor.p12" -storepass tesoreria
	keytool -exportcert -alias localhost -keystore "$trabajo/servidor.p12" -storepass tesoreria -file "$trabajo/servidor.cer"
	keytool -importcert -noprompt -alias localhost -file "$trabajo/servidor.cer" -storetype PKCS12 \
		-keystore "$trabajo/confianza.p12" -storepass tesoreria
fi
exec java -Dgreenmail.hostname=127.0.0.1 -Dgreenmail.smtps.port=3465 -Dgreenmail.imap.port=3143 \
	-Dgreenmail.users=tesoreria:tesoreria@localhost -Dgreenmail.users.login=email \
	-Dgreenmail.tls.keystore.file="$trabajo/servidor.p12" -Dgreenmail.tls.keystore.password=tesoreria \
	-jar "$jar"
