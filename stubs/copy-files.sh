#!/bin/sh
# Stand-in for the installer's outside copy script: copies every file of the stand-in of the
# installed program (the folder program/ beside this script) into DEST, printing each file copied.
[ $# -eq 1 ] || { echo "usage: copy-files.sh DEST" >&2; exit 2; }
mkdir -p "$1" && cp -Rv "$(dirname "$0")/program/." "$1"
