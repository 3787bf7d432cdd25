#!/usr/bin/env bash
# Build step (run by maven-antrun-plugin in generate-sources):
#  - unzips each AAR of the class path to target/aar/<name>/ and rewrites <id name="x"/> for aapt v1;
#  - unpacks their classes.jar into target/classes (Maven itself puts only the .aar files on the class path),
#    marking Java 7 class files as Java 6 so the JVM verifies them without stack map frames;
#  - runs Debian's aapt once to make R (com.dorsanix.union, com.dorsanix.client.component and each AAR
#    package with resources) and the resource table target/resources.ap_.
# Usage: aar.sh <class path file> <target dir> <aapt> <framework-res.apk>
set -euo pipefail
classpath=$(cat "$1") target=$2 aapt=$3 framework=$4
base=$(cd "$target/.." && pwd)
aars=$target/aar gen=$target/generated-sources/r classes=$target/classes
mkdir -p "$aars" "$gen" "$classes"
res_args=() packages=com.dorsanix.client.component
IFS=':' read -ra entries <<< "$classpath"
for f in "${entries[@]}"; do
  case "$f" in *.aar) ;; *) continue ;; esac
  name=$(basename "$f" .aar)
  dir=$aars/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$f" -d "$dir"
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    if [ -f "$dir/classes.jar" ]; then
      unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
      # Java 7 class files without stack map frames (the WeChat SDK's) fail the JVM's verifier:
      # mark Java 7 classes as Java 6, whose verifier works the frames out itself.
      { unzip -Z1 "$dir/classes.jar" '*.class' || true; } | (cd "$classes" && xargs -r perl -0777 -pi -e 's/\A(\xCA\xFE\xBA\xBE\x00\x00)\x00\x33/$1\x00\x32/')
    fi
    touch "$dir/.done"
  fi
  case "$name" in pictureselector-*) continue ;; esac  # classes only: its res needs ConstraintLayout attributes
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages=$packages:$pkg
  fi
done
# assets (AndServer finds its register classes through an asset file name)
[ -d "$base/src/main/assets" ] && res_args+=(-A "$base/src/main/assets")
"$aapt" package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" --extra-packages "$packages" -J "$gen" -F "$target/resources.ap_"
