#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here, run by exec-maven-plugin.
#   main: links src/main/res with Debian's aapt2 (R for the app and every library), then
#         kapt (Room) and kotlinc (synthetic views, parcelize) over src/main/java and stubs/app.
#   test: kotlinc over src/test/java and stubs/server, and Robolectric's test_config.properties.
# Inputs come from maven-dependency-plugin and maven-antrun-plugin in pom.xml (target/*.txt, target/aar).
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
KOTLIN_VERSION=1.7.22
PLUGINS=$T/kotlinc-plugins

kotlinc() {  # kotlinc ARGFILE: the embeddable compiler in a forked JVM
  java -Xmx2g --add-opens jdk.compiler/com.sun.tools.javac.util=ALL-UNNAMED \
    $(for p in file main parser tree code comp jvm processing api model; do
        echo "--add-opens jdk.compiler/com.sun.tools.javac.$p=ALL-UNNAMED"; done) \
    -cp "$(ls "$T"/kotlinc/*.jar | paste -sd:)" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler "@$1"
}

unpack_aars() {  # each AAR once: classes.jar, libs/, res/, AndroidManifest.xml
  for aar in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
    local dir=$T/$(basename "$(dirname "$aar")")-unpacked/$(basename "$aar" .aar)
    [ -d "$dir" ] || { mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"; }
  done
}

aar_jars() { ls "$T"/aar${1:-}-unpacked/*/classes.jar "$T"/aar${1:-}-unpacked/*/libs/*.jar 2>/dev/null || true; }

link_resources() {
  mkdir -p "$T/res-zips" "$T/generated/r"
  local zips=() packages=() dir name
  for dir in "$T"/aar-unpacked/*/; do
    name=$(basename "$dir")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      [ -f "$T/res-zips/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$T/res-zips/$name.zip"
      zips+=(-R "$T/res-zips/$name.zip")
    fi
  done
  aapt2 compile --dir src/main/res -o "$T/res-zips/app.zip.tmp" && mv "$T/res-zips/app.zip.tmp" "$T/app-res.zip"
  rm -rf "$T/generated/r"
  aapt2 link -o "$T/resources.ap_" -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
    --java "$T/generated/r" --auto-add-overlay --no-version-vectors \
    --extra-packages "$(printf '%s\n' "${packages[@]}" com.quavarel.erecoletas | sort -u | paste -sd:)" \
    "${zips[@]}" -R "$T/app-res.zip"
  rm -rf "$T/r-classes" && mkdir -p "$T/r-classes"
  find "$T/generated/r" -name R.java > "$T/r-sources.txt"
  javac -nowarn -encoding UTF-8 -d "$T/r-classes" "@$T/r-sources.txt"
}

android_jar() {  # android-all without the Kotlin stdlib it bundles, which Kotlin 1.7 rejects
  local all stripped=$T/android-all-stripped.jar
  all=$(tr ':' '\n' < "$T/classpath-main.txt" | grep '/android-all-')
  if [ ! -f "$stripped" ]; then
    cp "$all" "$stripped.tmp"
    zip -q -d "$stripped.tmp" 'kotlin/*' 'META-INF/*.kotlin_module' >/dev/null || true
    mv "$stripped.tmp" "$stripped"
  fi
  echo "$stripped"
}

main_classpath() {
  { tr ':' '\n' < "$T/classpath-main.txt" | grep -v '/android-all-'; android_jar; aar_jars; echo "$T/r-classes"; } | paste -sd:
}

compile_main() {
  unpack_aars
  link_resources
  local cp sources=(src/main/java stubs/app)
  cp=$(main_classpath)
  local android_ext=(
    "-Xplugin=$PLUGINS/kotlin-android-extensions-$KOTLIN_VERSION.jar"
    "-Xplugin=$PLUGINS/kotlin-parcelize-compiler-$KOTLIN_VERSION.jar"
    -P plugin:org.jetbrains.kotlin.android:package=com.quavarel.erecoletas.android
    -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res"
    -P plugin:org.jetbrains.kotlin.android:features=views
    -P plugin:org.jetbrains.kotlin.android:experimental=true
  )
  local common=(-no-stdlib -no-reflect -jvm-target 11 -module-name app
    -Xnullability-annotations=@android.annotation:warn -cp "$cp")

  # kapt: Room's annotation processor writes the *_Impl.java sources.
  local kapt=$T/kapt apcp
  rm -rf "$kapt" && mkdir -p "$kapt/sources" "$kapt/classes" "$kapt/stubs" "$kapt/incremental"
  apcp=$(tr ':' '\n' < "$T/kapt-classpath.txt" | sed 's/^/plugin:org.jetbrains.kotlin.kapt3:apclasspath=/' | paste -sd,)
  printf '%s\n' "${common[@]}" "${android_ext[@]}" \
    "-Xplugin=$PLUGINS/kotlin-annotation-processing-gradle-$KOTLIN_VERSION.jar" \
    -P "plugin:org.jetbrains.kotlin.kapt3:aptMode=stubsAndApt,plugin:org.jetbrains.kotlin.kapt3:correctErrorTypes=true,plugin:org.jetbrains.kotlin.kapt3:sources=$kapt/sources,plugin:org.jetbrains.kotlin.kapt3:classes=$kapt/classes,plugin:org.jetbrains.kotlin.kapt3:stubs=$kapt/stubs,plugin:org.jetbrains.kotlin.kapt3:incrementalData=$kapt/incremental,$apcp" \
    -d "$kapt/classes" "${sources[@]}" > "$T/kapt.args"
  kotlinc "$T/kapt.args"

  # kotlinc writes aside (its output must not be on its own class path), then javac the Room code.
  local out=$T/kotlin-main
  rm -rf "$out" && mkdir -p "$out"
  printf '%s\n' "${common[@]}" "${android_ext[@]}" -d "$out" "${sources[@]}" "$kapt/sources" > "$T/kotlinc-main.args"
  kotlinc "$T/kotlinc-main.args"
  mkdir -p "$T/classes"
  cp -r "$out"/. "$T/classes/"
  cp -r "$T/r-classes"/. "$T/classes/"
  find "$kapt/sources" -name '*.java' > "$T/kapt-sources.txt"
  if [ -s "$T/kapt-sources.txt" ]; then
    javac -nowarn -encoding UTF-8 -proc:none -cp "$cp:$out" -d "$T/classes" "@$T/kapt-sources.txt"
  fi

  # One jar whose manifest lists the AAR classes for Surefire's class path.
  { echo 'Manifest-Version: 1.0'
    { printf 'Class-Path:'; { aar_jars; aar_jars -test; } | sed 's|^| file://|' | tr -d '\n'; echo; } |
      fold -w 70 | sed '2,$s/^/ /'; } > "$T/aar-classpath.mf"
  rm -f "$T/aar-classpath.jar" && jar cfm "$T/aar-classpath.jar" "$T/aar-classpath.mf"
}

compile_test() {
  local cp out=$T/kotlin-test
  cp="$T/classes:$(tr ':' '\n' < "$T/classpath-test.txt" | grep -v '/android-all-' | paste -sd:):$(android_jar):$({ aar_jars; aar_jars -test; } | paste -sd:)"
  rm -rf "$out" && mkdir -p "$out" "$T/test-classes/com/android/tools"
  printf '%s\n' -no-stdlib -no-reflect -jvm-target 11 -module-name app-test -Xskip-metadata-version-check -Xnullability-annotations=@android.annotation:warn \
    "-Xfriend-paths=$T/classes" -cp "$cp" -d "$out" src/test/java $(ls -d stubs/server 2>/dev/null) > "$T/kotlinc-test.args"
  kotlinc "$T/kotlinc-test.args"
  cp -r "$out"/. "$T/test-classes/"
  printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.quavarel.erecoletas.android\n' \
    "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
}

case "${1:-}" in
  main) compile_main ;;
  test) compile_test ;;
  *) echo "usage: $0 main|test" >&2; exit 2 ;;
esac
