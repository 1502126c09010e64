#!/usr/bin/env bash
# Runs in generate-sources. Copies $1 (src/main/java) to $3, less each path (file or folder,
# relative to $1) named in $2, one a line; '#' starts a comment.
set -euo pipefail
src=$1
list=$2
stage=$3
rm -rf "$stage"
mkdir -p "$stage"
cp -r "$src"/. "$stage"/
while IFS= read -r line || [ -n "$line" ]; do
  path=${line%%#*}
  path=$(echo "$path" | xargs)
  [ -z "$path" ] && continue
  [ -e "$src/$path" ] || { echo "excluded-sources.txt: no such path: $path" >&2; exit 1; }
  rm -rf "${stage:?}/$path"
done < "$list"
