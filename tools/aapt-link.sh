#!/bin/sh
# Links app + library resources with aapt (v1, Debian package 'aapt') and generates R.java for the
# app package and for every AAR package (library R classes are not shipped inside classes.jar).
# Usage: aapt-link.sh <basedir> <target-dir>. Needs /usr/bin/aapt and android-framework-res.
# A shell script because it loops over a variable number of unpacked AARs (Ant has no loop).
set -eu
BASE=$1; T=$2
FW=/usr/share/android-framework-res/framework-res.apk
RDIR=$T/generated-sources/r
rm -rf "$RDIR"; mkdir -p "$RDIR"
set -- -S "$BASE/src/main/res"
PKGS=""
for d in "$T"/aars/main/* "$T"/aars/test/*; do
  [ -d "$d" ] || continue
  if [ -d "$d/res" ]; then
    # AARs are built for aapt2; aapt (v1) does not know the <id name="x"/> short form
    # and Debian's framework-res.apk is API 29, so android:lStar (API 31, androidx.core) is unknown
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
    set -- "$@" -S "$d/res"
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && PKGS="$PKGS $p"
done
# Robolectric reads one manifest: the app's plus the <activity> that ui-test-manifest contributes
# (androidx.activity.ComponentActivity, the host of createComposeRule()). No general manifest merger.
MF=$T/test-manifest/AndroidManifest.xml
mkdir -p "$(dirname "$MF")"
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>#' \
  "$BASE/src/main/AndroidManifest.xml" > "$MF"
EXTRA=$(printf '%s\n' $PKGS | sort -u | grep -vx 'com.mirenia.solon' | paste -sd: -)
exec aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MF" "$@" \
  -I "$FW" -J "$RDIR" -F "$T/app-resources.ap_" \
  --extra-packages "$EXTRA"
