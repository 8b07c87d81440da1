#!/bin/bash
# Stand-in key material for the SecServer stand-in and the library's tests, made once; every password is changeit.
set -e
cd "$(dirname "$0")"
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 36500 -dname CN=localhost -ext SAN=dns:localhost -keystore server.p12 -storetype PKCS12 -storepass changeit
keytool -genkeypair -alias client -keyalg RSA -keysize 2048 -validity 36500 -dname CN=client -keystore client.p12 -storetype PKCS12 -storepass changeit
keytool -exportcert -alias server -keystore server.p12 -storepass changeit -file server.cer
keytool -exportcert -alias client -keystore client.p12 -storepass changeit -file client.cer
keytool -importcert -noprompt -alias client -file client.cer -keystore server.p12 -storepass changeit
keytool -importcert -noprompt -alias server -file server.cer -keystore client.p12 -storepass changeit
keytool -importcert -noprompt -alias server -file server.cer -keystore truststore.jks -storetype JKS -storepass changeit
rm server.cer client.cer
