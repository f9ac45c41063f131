#!/usr/bin/env bash
# Runs from pom.xml in generate-sources, after the AARs are copied into target/aar:
# 1. runs Jetifier on each *.support.aar (a library built on the old support library), then
#    unpacks each AAR into a folder of its own name;
# 2. links src/main/java, less build/excluded-sources.txt (or the list that EXCLUDED_SOURCES
#    names), into target/build-src;
# 3. puts the classes of each AAR (classes.jar and libs/*.jar) into target/aar-classes, which
#    pom.xml adds to the class path of both compilers and of the tests;
# 4. links the resources with aapt, writing R for the app and every library package, the
#    resource package Robolectric loads, and test_config.properties pointing Robolectric at it.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
excluded=${EXCLUDED_SOURCES:-build/excluded-sources.txt}

for aar in "$target"/aar/*.support.aar; do
  [ -e "$aar" ] || continue
  out=${aar%.support.aar}.aar
  [ "$out" -nt "$aar" ] && continue
  java -cp "$target/jetifier/*" build/Jetify.java "$aar" "$out"
done
for aar in "$target"/aar/*.aar; do
  case $aar in *.support.aar) continue ;; esac
  dir=${aar%.aar}
  [ "$dir/.unpacked" -nt "$aar" ] && continue
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$OLDPWD/$aar")
  touch "$dir/.unpacked"
done

src=$target/build-src
rm -rf "$src"
mkdir -p "$src"
(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort) |
  awk 'NR == FNR { if ($0 !~ /^#/ && $0 != "") out[++n] = $0; next }
       { for (i = 1; i <= n; i++) {
           e = out[i]
           if ($0 == e || (substr(e, length(e)) == "/" && index($0, e) == 1)) next
         }
         print }' "$excluded" - |
  while IFS= read -r f; do
    mkdir -p "$src/$(dirname "$f")"
    ln -s "$PWD/src/main/java/$f" "$src/$f"
  done

classes=$PWD/$target/aar-classes
mkdir -p "$classes"
for jar in "$target"/aar/*/classes.jar "$target"/aar/*/libs/*.jar; do
  [ -f "$jar" ] || continue
  stamp=${jar%.jar}.extracted
  [ "$stamp" -nt "$jar" ] && continue
  (cd "$classes" && jar xf "$OLDPWD/$jar")
  touch "$stamp"
done

gen=$target/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen" "$target/robolectric"
res_args=(-S src/main/res)
packages=com.torlatra.core.common:com.soldavex.data.monetization.android.sdk
for aar in "$target"/aar/*/; do
  [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  packages=$packages:$package
done
apk=$PWD/$target/robolectric/resources.ap_
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets --auto-add-overlay \
  --extra-packages "$packages" -I "$framework" -F "$apk"

config=$target/generated-test-resources/robolectric/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.torlatra.torrent
PROPS
