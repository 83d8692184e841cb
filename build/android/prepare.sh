#!/bin/sh
# Unpacks the AARs that Maven copied into target/aars and runs aapt over the app's resources and
# theirs. Called by this module's pom with the project root as $1.
set -e
ROOT="$1"
HERE="$(cd "$(dirname "$0")" && pwd)"
AAR="$ROOT/target/aar"
GEN="$ROOT/target/generated-sources/r"
rm -rf "$AAR" "$GEN"
mkdir -p "$AAR/merged-main" "$AAR/merged-test" "$GEN"
RES=""
PKGS=""
for f in "$HERE"/target/aars/*.aar; do
    name=$(basename "$f" .aar)
    unzip -q -o "$f" -d "$AAR/$name"
    case "$name" in androidx.test.*) dest="$AAR/merged-test" ;; *) dest="$AAR/merged-main" ;; esac
    for j in "$AAR/$name/classes.jar" "$AAR/$name"/libs/*.jar; do
        [ -f "$j" ] && (cd "$dest" && unzip -q -o "$j" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ])
    done
    if [ -d "$AAR/$name/res" ] && [ -n "$(ls -A "$AAR/$name/res")" ]; then
        RES="$RES -S $AAR/$name/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$AAR/$name/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
    fi
done
(cd "$AAR/merged-main" && jar cf "$AAR/main-classes.jar" .)
(cd "$AAR/merged-test" && jar cf "$AAR/test-classes.jar" .)
# The code's own other R packages (the manifest's package, the app's id, is com.pelvara.oa; its classes stay under com.pelvara.app.oa).
PKGS="com.pelvara.app.oa:com.pelvara.lib.account:com.pelvara.lib.design:com.pelvara.uicomp:com.lanritor.file:com.alibaba.alimeeting.uisdk:lijie.android.com$PKGS"
ASSETS=""
[ -d "$ROOT/src/main/assets" ] && ASSETS="-A $ROOT/src/main/assets"
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" $RES \
    -I /usr/share/android-framework-res/framework-res.apk $ASSETS -J "$GEN" -F "$ROOT/target/resources.ap_" \
    --extra-packages "$PKGS"
