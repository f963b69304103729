#!/usr/bin/env bash
# Makes the stand-in server's https key pair (keytool) and a trust store holding the JDK's CAs plus
# its certificate, for the test JVM's javax.net.ssl.trustStore. Run by the build; args: dir java.home.
set -euo pipefail
dir="$1"; cacerts="$2/lib/security/cacerts"; key="$dir/standin-tls.p12"; trust="$dir/standin-trust.p12"
mkdir -p "$dir"
[ -f "$key" ] && [ -f "$trust" ] && exit 0
rm -f "$key" "$trust" "$dir/standin.crt"
keytool -genkeypair -noprompt -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=zeus.d3dstore.com" -ext "SAN=dns:zeus.d3dstore.com,dns:api.example,ip:127.0.0.1" \
  -storetype PKCS12 -keystore "$key" -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -noprompt -alias standin -keystore "$key" -storepass changeit -file "$dir/standin.crt" >/dev/null 2>&1
[ -f "$cacerts" ] || cacerts=/etc/ssl/certs/java/cacerts
[ -f "$cacerts" ] && keytool -importkeystore -noprompt -srckeystore "$cacerts" -srcstorepass changeit \
  -destkeystore "$trust" -deststoretype PKCS12 -deststorepass changeit >/dev/null 2>&1 || true
keytool -importcert -noprompt -alias standin -file "$dir/standin.crt" -keystore "$trust" \
  -storetype PKCS12 -storepass changeit >/dev/null 2>&1
