#!/usr/bin/env bash
# Build step run by Maven in generate-sources: puts the AARs' classes on the class path,
# compiles the resources with Debian's aapt (library R classes, resources.ap_ for Robolectric),
# checks the hand-written R.java against aapt's ids, and lays out the Kotlin sources to compile
# (all of src/main/java but the files named in build/exclude.txt).
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
X=$T/aar-x
mkdir -p "$X" "$T/classes" "$T/test-classes/com/android/tools"

# 1. Unpack each AAR once; its classes go to classes/ (main) or test-classes/ (test only).
for aar in "$T"/aar/all/*.aar; do
  n=$(basename "$aar" .aar)
  d=$X/$n
  [ -f "$d/.done" ] && continue
  rm -rf "$d"; mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  dest=$T/test-classes
  [ -f "$T/aar/main/$n.aar" ] && dest=$T/classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$dest" -x 'META-INF/MANIFEST.MF' >/dev/null 2>&1 || true
  done
  # aapt v1 reads neither <id name="x"/> nor the API 31 attribute android:lStar.
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar"[[:space:]]*\/>/d' \
      -e '/<item name="android:lStar">/d' \
      -e 's#[[:space:]]android:lStar="[^"]*"##g' {} +
  fi
  touch "$d/.done"
done

# 2. Compile the resources: the app's res first, then each AAR's.
RES=(-S "$B/src/main/res")
PKGS=()
for d in "$X"/*/; do
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS+=("$p")
  fi
done
G=$T/generated-sources/aapt
rm -rf "$G"; mkdir -p "$G"
ASSETS=()
[ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$B/src/main/AndroidManifest.xml" \
  "${RES[@]}" "${ASSETS[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J "$G" -F "$T/resources.ap_"

# 3. The hand-written R.java must carry aapt's ids; aapt's own app R is then dropped.
python3 - "$B/src/main/java/com/talvelor/shop/R.java" "$G/com/talvelor/shop/R.java" <<'PY'
import re, sys
def fields(path, pat):
    out, cls = {}, None
    for line in open(path):
        m = re.search(r'static final class (\w+)', line)
        if m: cls = m.group(1)
        m = re.search(pat, line)
        if m and cls: out[cls + '.' + m.group(1)] = int(m.group(2), 0)
    return out
mine = fields(sys.argv[1], r'public static int (\w+) = (\d+);')
aapt = fields(sys.argv[2], r'public static final int (\w+)=(0x[0-9a-fA-F]+);')
bad = [f'{k}: R.java {v:#x}, aapt {aapt.get(k, 0):#x}' for k, v in mine.items() if aapt.get(k) != v]
if bad: sys.exit('resource ids differ from R.java:\n  ' + '\n  '.join(bad))
PY
rm "$G/com/talvelor/shop/R.java"
# androidx.core's code reads this styleable index, which aapt v1 dropped with android:lStar.
CR=$G/androidx/core/R.java
if [ -f "$CR" ] && ! grep -q ColorStateListItem_android_lStar "$CR"; then
  sed -i 's/\(public static final int ColorStateListItem_lStar=\)\([0-9]*\);/\1\2;\n        public static final int ColorStateListItem_android_lStar=\2;/' "$CR"
fi

# 4. Where Robolectric finds the compiled resources.
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.talvelor.shop
P

# 5. The Kotlin sources to compile: src/main/java less build/exclude.txt, plus those named in an
#    optional second list (a file of paths, for compiling files still left out of the build).
K=$T/ksrc
mkdir -p "$K"
(cd "$B/src/main/java" && find . -name '*.kt' -o -name '*.java') | sed 's#^\./##' | sort > "$T/all-sources.txt"
{ grep -v '^#' "$B/build/exclude.txt" || true; } | sed '/^$/d' | sort > "$T/excluded.txt"
rm -f "$T/extra.txt"
if [ -n "${2:-}" ] && [ -f "$2" ]; then
  { grep -v '^#' "$2" || true; } | sed '/^$/d' | sort > "$T/extra.txt"
  comm -23 "$T/excluded.txt" "$T/extra.txt" > "$T/excluded2.txt" && mv "$T/excluded2.txt" "$T/excluded.txt"
fi
# Files not yet in git are compiled only when the second list names them.
(cd "$B" && git ls-files --others --exclude-standard src/main/java 2>/dev/null | sed 's#^src/main/java/##' | grep -E '\.(kt|java)$' | sort) > "$T/untracked.txt" || true
if [ -f "$T/extra.txt" ] && [ -n "${2:-}" ]; then comm -23 "$T/untracked.txt" "$T/extra.txt" > "$T/untracked2.txt"; mv "$T/untracked2.txt" "$T/untracked.txt"; fi
while read -r f; do [ -n "$f" ] && echo "[WARNING] new file left out (not in git, not in -Dextra): $f"; done < "$T/untracked.txt"
sort -u "$T/excluded.txt" "$T/untracked.txt" > "$T/excluded2.txt" && mv "$T/excluded2.txt" "$T/excluded.txt"
comm -23 "$T/all-sources.txt" "$T/excluded.txt" > "$T/included.txt"
(cd "$K" && find . -type l | sed 's#^\./##' | sort) > "$T/linked.txt"
comm -13 "$T/included.txt" "$T/linked.txt" | while read -r f; do rm -f "$K/$f"; done
comm -23 "$T/included.txt" "$T/linked.txt" | while read -r f; do
  mkdir -p "$K/$(dirname "$f")"; ln -s "$B/src/main/java/$f" "$K/$f"
done

# 6. The test sources: src/test/kotlin, where files not yet in git count only when the second
#    list names them (as paths under src/test/kotlin).
KT=$T/ktest
rm -rf "$KT"; mkdir -p "$KT"
if [ -d "$B/src/test/kotlin" ]; then
  (cd "$B" && git ls-files --others --exclude-standard src/test/kotlin 2>/dev/null | sed 's#^src/test/kotlin/##' | sort) > "$T/untracked-tests.txt" || true
  (cd "$B/src/test/kotlin" && find . -name '*.kt' | sed 's#^\./##' | sort) | comm -23 - "$T/untracked-tests.txt" > "$T/tests.txt"
  [ -f "$T/extra.txt" ] && comm -12 "$T/untracked-tests.txt" "$T/extra.txt" >> "$T/tests.txt"
  while read -r f; do
    [ -n "$f" ] || continue
    mkdir -p "$KT/$(dirname "$f")"; ln -s "$B/src/test/kotlin/$f" "$KT/$f"
  done < "$T/tests.txt"
fi
