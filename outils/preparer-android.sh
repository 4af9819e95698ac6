#!/usr/bin/env bash
# Fait ce que le plugin Android de Gradle ferait avant la compilation, à partir des AAR copiés
# par Maven dans target/aar : leurs classes dans target/classes (celles des tests dans
# target/test-classes), leurs ressources empaquetées avec celles de l'application et de
# Capacitor par aapt, qui écrit aussi le R de chaque bibliothèque, puis la configuration par
# laquelle Robolectric trouve manifeste, ressources et assets.
set -euo pipefail
racine=$(cd "$(dirname "$0")/.." && pwd)
cible=$racine/target
capacitor=$racine/node_modules/@capacitor/android/capacitor/src/main
[ -d "$capacitor" ] || { echo "node_modules absent : lancez d'abord npm ci" >&2; exit 1; }

rm -rf "$cible/aar/ouverts" "$cible/assets" "$cible/generated-sources/r"
mkdir -p "$cible/aar/ouverts" "$cible/classes" "$cible/test-classes" "$cible/assets" "$cible/generated-sources/r"

ressources=(-S "$racine/src/main/res" -S "$capacitor/res")
paquets=(com.getcapacitor.android)
for aar in "$cible"/aar/principal/*.aar "$cible"/aar/test/*.aar; do
  dossier=$cible/aar/ouverts/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dossier"
  case $aar in */test/*) classes=$cible/test-classes ;; *) classes=$cible/classes ;; esac
  for jar in "$dossier"/classes.jar "$dossier"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  [ "$classes" = "$cible/classes" ] || continue
  paquets+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dossier/AndroidManifest.xml" | head -n 1)")
  if [ -d "$dossier/res" ]; then
    # Ce qu'aapt 1 (API 29) ne lit pas : la forme courte des id et l'attribut lStar (API 31).
    find "$dossier/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar"[[:space:]]*\/>/d' \
      -e 's#[[:space:]]android:lStar="[^"]*"##g' {} +
    ressources+=(-S "$dossier/res")
  fi
done

cp -r "$capacitor/assets/." "$racine/src/main/assets/." "$cible/assets/"
aapt package -f -m --auto-add-overlay \
  -M "$racine/src/main/AndroidManifest.xml" "${ressources[@]}" -A "$cible/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$cible/generated-sources/r" -F "$cible/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${paquets[*]}")"
# Le R de l'application est celui du dépôt ; aapt lui donne les mêmes id (res/values/public.xml).
rm "$cible/generated-sources/r/fr/welsavan/workplan/R.java"

mkdir -p "$cible/test-classes/com/android/tools"
cat > "$cible/test-classes/com/android/tools/test_config.properties" <<FIN
android_resource_apk=$cible/resources.ap_
android_merged_manifest=$racine/src/main/AndroidManifest.xml
android_merged_assets=$cible/assets
android_custom_package=fr.welsavan.workplan
FIN
