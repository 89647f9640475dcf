#!/bin/sh
# Starts the printer utility: with arguments the command line (its exit code is the program's),
# without arguments the window. Builds the program first when there is no build yet.
DIR=$(cd "$(dirname "$0")" && pwd)
if [ ! -f "$DIR/target/native/libcmninterfacejni.so" ] || [ ! -d "$DIR/target/lib" ]; then
    (cd "$DIR" && mvn -q -DskipTests package) >&2 || exit 1
fi
exec java -Djava.library.path="$DIR/target/native" -cp "$DIR/target/classes:$DIR/target/lib/*" \
    com.drasavel.unifiedutility.HomeFrame "$@"
