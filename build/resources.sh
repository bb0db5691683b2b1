#!/usr/bin/env bash
# Maven runs this in generate-sources (pom.xml): it links the app's and the AARs' resources with
# Debian's aapt into target/resources.ap_ for Robolectric, compiles the AARs' R classes and
# unzips the AARs' classes into target/classes, where compile and test see them.
set -euo pipefail
shopt -s nullglob
t=target
rm -rf $t/aar-x $t/gen $t/fw
mkdir -p $t/aar-x $t/gen $t/fw $t/classes
res=(-S src/main/res)
packages=()
for aar in $t/aar/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    unzip -qo "$d/classes.jar" -d $t/classes
    for jar in "$d"/libs/*.jar; do
        unzip -qo "$jar" -d $t/classes
    done
    if [ -d "$d/res" ]; then
        # aapt 1 does not read <id name="x"/>
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$d/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done

# Debian's framework-res.apk (Android 10) lacks android:lStar; android-all 14's table has it.
unzip -qo $t/android-all-14.jar resources.arsc AndroidManifest.xml -d $t/fw
(cd $t/fw && zip -q0 ../framework.apk resources.arsc AndroidManifest.xml)

aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -I $t/framework.apk \
    "${res[@]}" -F $t/resources.ap_ -m -J $t/gen \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

# The app's own R is src/main/java/.../R.java; aapt's is left out.
find $t/gen -name R.java ! -path '*/com/br/welnelia/*' -print0 | xargs -0 javac -nowarn -d $t/classes
