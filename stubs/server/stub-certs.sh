#!/usr/bin/env bash
# Build-time files of the backend stand-in (run by the pom in generate-test-resources, from the project root):
#   target/stub/server.p12      key pair + self-signed certificate for every name the stand-ins answer (SAN list)
#   target/stub/truststore.p12  that certificate alone, for -Djavax.net.ssl.trustStore
#   target/stub/hosts           those names -> 127.0.0.1 (plus this machine's name), for -Djdk.net.hosts.file
# Usage: stub-certs.sh KEYTOOL SAN   (SAN as keytool takes it: dns:a.example,dns:b.example,ip:127.0.0.1)
set -euo pipefail
KEYTOOL="$1"; SAN="$2"; OUT=target/stub; PASS=changeit
if [ -f "$OUT/truststore.p12" ] && [ -f "$OUT/hosts" ] && [ "$OUT/san.txt" -nt "$0" ] \
   && [ "$(cat "$OUT/san.txt")" = "$SAN" ]; then
  echo "[stub-certs] up to date"; exit 0
fi
rm -rf "$OUT"; mkdir -p "$OUT"
"$KEYTOOL" -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=app.service.example, O=Backend stand-in" -ext "SAN=$SAN" \
  -keystore "$OUT/server.p12" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS"
"$KEYTOOL" -exportcert -rfc -alias stub -keystore "$OUT/server.p12" -storepass "$PASS" -file "$OUT/stub.crt"
"$KEYTOOL" -importcert -noprompt -alias stub -file "$OUT/stub.crt" \
  -keystore "$OUT/truststore.p12" -storetype PKCS12 -storepass "$PASS" >/dev/null 2>&1
# With jdk.net.hosts.file the JVM resolves only what this file lists: every name of the SAN list, and the
# machine's own name (InetAddress.getLocalHost() would throw otherwise).
{
  echo "127.0.0.1 localhost $(hostname)"
  echo "$SAN" | tr ',' '\n' | sed -n 's/^dns://p' | grep -vx localhost | sed 's/^/127.0.0.1 /'
} > "$OUT/hosts"
printf '%s' "$SAN" > "$OUT/san.txt"
echo "[stub-certs] made $OUT/server.p12, truststore.p12, hosts"
