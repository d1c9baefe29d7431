#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that
# maven-dependency-plugin copied, puts their classes on the class paths, and runs Debian's aapt v1
# over the app's and the libraries' resources. aapt writes target/resources.ap_ and the libraries'
# R classes; the app's own R.java is committed, so aapt's copy of it is dropped.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
gen=$target/generated-sources/aapt
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar" "$gen"
mkdir -p "$target/aar" "$gen" "$target/classes/com/android/tools" "$target/test-classes"

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aars/*.aar "$target"/test-aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  [ -d "$dir" ] && continue
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  # Test-only AARs (androidx.test) go on the test class path alone.
  classes=$target/classes
  case "$aar" in "$target"/test-aars/*) classes=$target/test-classes ;; esac
  if [ -f "$dir/classes.jar" ]; then (cd "$classes" && jar xf "$dir/classes.jar"); fi
  [ "$classes" = "$target/classes" ] || continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  [ -d "$dir/res" ] || continue
  # aapt v1 reads framework API 29: drop android:lStar (API 31), keep core's styleable field
  # ColorStateListItem_android_lStar under a plain name, write ids and android attrs its way.
  find "$dir/res" -name '*.xml' -exec sed -i -E \
    -e 's/ android:lStar="[^"]*"//g' \
    -e '/<item name="android:lStar">/d' \
    -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g' \
    -e 's/<id name="([^"]*)"\/>/<item type="id" name="\1"\/>/g' \
    -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
    -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' {} +
  find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/="@id\//="@+id\//g' {} +
  res_args+=(-S "$dir/res")
done

extra=$(printf '%s\n' "${packages[@]}" | grep -v '^$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"
rm -rf "$gen/com/brarefen"

cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.brarefen.shareapp
PROPS
