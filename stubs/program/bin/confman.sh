#!/bin/sh
# Stand-in for the installed program's start script, which copy-files.sh copies into place.
echo "Stand-in program installed in $(dirname "$(dirname "$0")"); nothing more to start."
