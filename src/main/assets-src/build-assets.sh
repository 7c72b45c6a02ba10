#!/usr/bin/env bash
# Builds the app's assets from the text sources next to this script (run by Maven before aapt):
#   app.zip            app/ (the offline lesson player and the role-play media)
#   119_android.zip    Language.plist and LanguageFiles/<EnglishName>.plist, from languages.tsv
#                      and strings.tsv (one row per constant of services/Str.java, in its order)
#   hub4wsj_sc_8k.zip  hub4wsj_sc_8k/cmu07a.ef.dic: sphinx4-data's pronouncing dictionary in
#                      upper case, plus one pseudo-word per phone for the wildcard grammar
#   fonts/             the files res/xml/fonts.xml names, copied from Debian's fonts-dejavu-core
# Usage: build-assets.sh <output dir> <sphinx4-data jar> <Str.java>
set -euo pipefail

src=$(cd "$(dirname "$0")" && pwd)
out=$1 sphinx_jar=$2 str_java=$3
jar=${JAVA_HOME:+$JAVA_HOME/bin/}jar
fonts=/usr/share/fonts/truetype/dejavu
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT

rm -rf "$out"
mkdir -p "$out/fonts"

zipdir() { # zipdir <zip> <dir>: the zip holds the contents of dir at its root
  "$jar" --create --no-manifest --file "$1" -C "$2" .
}

# --- app.zip
zipdir "$out/app.zip" "$src/app"

# --- 119_android.zip
lang=$work/lang
mkdir -p "$lang/LanguageFiles"
sed -n '/^public enum Str/,/^}/p' "$str_java" | grep -oE '^\s*LAN_[A-Z0-9_]+' | tr -d ' \t' > "$work/keys"
if ! tail -n +2 "$src/119_android/strings.tsv" | cut -f1 | diff -q "$work/keys" - >/dev/null; then
  echo "build-assets: the keys of 119_android/strings.tsv differ from the constants of Str.java" >&2
  tail -n +2 "$src/119_android/strings.tsv" | cut -f1 | diff "$work/keys" - >&2 || true
  exit 1
fi
head='<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE plist PUBLIC "-//Apple//DTD PLIST 1.0//EN" "http://www.apple.com/DTDs/PropertyList-1.0.dtd">
<plist version="1.0">'
awk -F'\t' -v head="$head" -v dir="$lang" '
  function esc(s) { gsub(/&/, "\\&amp;", s); gsub(/</, "\\&lt;", s); gsub(/>/, "\\&gt;", s); return s }
  NR == 1 { for (i = 1; i <= NF; i++) key[i] = $i; print head "\n<array>" > (dir "/Language.plist"); next }
  { printf "\t<dict>\n", "" > (dir "/Language.plist")
    for (i = 1; i <= NF; i++)
      printf "\t\t<key>%s</key>\n\t\t<string>%s</string>\n", key[i], esc($i) > (dir "/Language.plist")
    printf "\t</dict>\n" > (dir "/Language.plist")
    names[++n] = $1 }
  END { print "</array>\n</plist>" > (dir "/Language.plist")
        for (i = 1; i <= n; i++) print names[i] > (dir "/names") }
' "$src/119_android/languages.tsv"
while read -r name; do
  col=$(head -1 "$src/119_android/strings.tsv" | tr '\t' '\n' | grep -nx "$name" | cut -d: -f1 || true)
  if [ -z "$col" ]; then
    echo "build-assets: strings.tsv has no column for $name" >&2
    exit 1
  fi
  awk -F'\t' -v col="$col" -v head="$head" '
    function esc(s) { gsub(/&/, "\\&amp;", s); gsub(/</, "\\&lt;", s); gsub(/>/, "\\&gt;", s); return s }
    NR == 1 { print head "\n<array>"; next }
    { if ($col == "") { print "build-assets: " $1 " has no text" > "/dev/stderr"; exit 1 }
      print "\t<string>" esc($col) "</string>" }
    END { print "</array>\n</plist>" }
  ' "$src/119_android/strings.tsv" > "$lang/LanguageFiles/$name.plist"
done < "$lang/names"
rm "$lang/names"
zipdir "$out/119_android.zip" "$lang"

# --- hub4wsj_sc_8k.zip
mkdir -p "$work/jar" "$work/asr/hub4wsj_sc_8k"
(cd "$work/jar" && "$jar" xf "$sphinx_jar" edu/cmu/sphinx/models/en-us/cmudict-en-us.dict)
tr '[:lower:]' '[:upper:]' < "$work/jar/edu/cmu/sphinx/models/en-us/cmudict-en-us.dict" | awk '
  { print; w = $1; sub(/\(.*/, "", w); count[w]++ }
  END {
    # one word per phone of the en-us model, pronounced as that phone; a word the dictionary
    # already has gets the next variant number
    n = split("AA AE AH AO AW AY B CH D DH EH ER EY F G HH IH IY JH K L M N NG OW OY P R S SH T TH UH UW V W Y Z ZH", ph, " ")
    for (i = 1; i <= n; i++)
      print (count[ph[i]] ? ph[i] "(" count[ph[i]] + 1 ")" : ph[i]) " " ph[i]
  }' > "$work/asr/hub4wsj_sc_8k/cmu07a.ef.dic"
zipdir "$out/hub4wsj_sc_8k.zip" "$work/asr"

# --- fonts
for f in "$fonts/DejaVuSans.ttf" "$fonts/DejaVuSans-Bold.ttf"; do
  if [ ! -f "$f" ]; then
    echo "build-assets: $f is missing; install Debian's fonts-dejavu-core" >&2
    exit 1
  fi
done
cp "$fonts/DejaVuSans.ttf" "$out/fonts/DejaVuSans-Regular.ttf"
cp "$fonts/DejaVuSans-Bold.ttf" "$out/fonts/DejaVuSans-Bold.ttf"
