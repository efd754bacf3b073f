#!/usr/bin/env bash
# Build step run by Maven (generate-sources): links src/main/res with the AARs' res/ by Debian's aapt
# into R sources (target/generated-sources/r) and target/resources.ap_, puts the AARs' classes on the
# class path (target/classes, and androidx.test:monitor into target/test-classes), and writes the
# test config through which Robolectric finds the linked resources.
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
server_host=${2:-127.0.0.1}
cd "$(dirname "$0")/.."
root=$PWD
t=$root/target
rm -rf "$t/aar-res" "$t/aar-dirs" "$t/generated-sources/r"
mkdir -p "$t/aar-res" "$t/aar-dirs" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools" "$t/assets"

unpack() { # an AAR into target/aar-dirs, and its classes into a class folder; prints the folder
    local dir=$t/aar-dirs/$(basename "$1" .aar)
    mkdir -p "$dir" && (cd "$dir" && jar xf "$1")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$2" && jar xf "$jar"); fi
    done
    rm -rf "$2/META-INF"
    echo "$dir"
}

res=(); pkgs=()
for file in "$t"/aars/*.aar; do
    aar=$(unpack "$file" "$t/classes")
    name=$(basename "$aar")
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        cp -r "$aar/res" "$t/aar-res/$name"
        # aapt 1 knows no <id name="..."/> tag
        { grep -rl '<id name=' "$t/aar-res/$name" || true; } | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
        res+=(-S "$t/aar-res/$name")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
for file in "$t"/test-aars/*.aar; do
    if [ -f "$file" ]; then unpack "$file" "$t/test-classes" >/dev/null; fi
done

aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I "$framework" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_custom_package=com.callevo.www.cssmain
EOF

# For the web service's replacement (stubs/server): the fixed .example hosts resolve to this machine
# (-Djdk.net.hosts.file) and its self-signed certificate is trusted (-Djavax.net.ssl.trustStore).
printf "127.0.0.1 localhost\n%s appservice.example service-check.example service.example\n" "$server_host" > "$t/hosts"
if [ ! -f "$t/truststore.p12" ]; then
    keytool -genkeypair -alias stubserver -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubserver \
        -ext SAN=dns:appservice.example,dns:service-check.example,dns:service.example,dns:localhost \
        -keystore "$t/stubserver.p12" -storetype PKCS12 -storepass changeit -keypass changeit
    keytool -exportcert -alias stubserver -keystore "$t/stubserver.p12" -storepass changeit -file "$t/stubserver.cer"
    keytool -importcert -noprompt -alias stubserver -file "$t/stubserver.cer" \
        -keystore "$t/truststore.p12" -storetype PKCS12 -storepass changeit
fi
