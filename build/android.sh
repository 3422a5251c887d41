#!/bin/bash
# The Android side of the Maven build, run before compiling: puts the aars' classes in the class folders,
# pins the first commit's resource ids (build/PublicIds.java) and packages the manifest, res/ and the aars'
# res with Debian's aapt into target/app.ap_ (loaded by Robolectric), with R classes for the aars' packages.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/gen-res $T/generated-sources/aapt
mkdir -p $T/aar $T/gen-res $T/generated-sources/aapt $T/classes $T/test-aar-classes $T/native
res=()
resdirs=()
packages=()
for aar in $T/aars/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes -x "META-INF/*" 2>/dev/null || true
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        resdirs+=("$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for aar in $T/test-aars/*.aar; do
    if unzip -l "$aar" classes.jar > /dev/null 2>&1; then
        unzip -p "$aar" classes.jar > $T/aar/test-classes.jar
        unzip -qo $T/aar/test-classes.jar -d $T/test-aar-classes -x "META-INF/*" 2>/dev/null || true
    fi
done
java build/PublicIds.java src/main/java/de/cydafen/app/R.java $T/gen-res src/main/res "${resdirs[@]}"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -S src/main/res -S $T/gen-res "${res[@]}" -A src/main/assets -I $FRAMEWORK \
    -F $T/app.ap_ -m -J $T/generated-sources/aapt --extra-packages "$extra"
rm -rf $T/generated-sources/aapt/com/seat
gcc -shared -fPIC -o $T/native/libglues.so stubs/glues.c
# The stand-in server's TLS key, also the tests' only trusted certificate (surefire's javax.net.ssl settings).
[ -f $T/stub-tls.p12 ] || keytool -genkeypair -keystore $T/stub-tls.p12 -storepass stub-tls -alias stub -keyalg RSA \
    -dname CN=api.example -ext SAN=dns:api.example,dns:ar-app.example,dns:dealersearch.example -validity 3650
