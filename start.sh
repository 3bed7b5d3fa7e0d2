#!/usr/bin/env bash
# The start command: builds the app, starts the stand-in server (stubs/) on 127.0.0.1, writes the execution
# properties at the path the app reads, and runs the app from its launcher activity (DevActivity) under
# Robolectric, with the user's actions read from a file or standard input (see the README).
# usage: bash start.sh [--no-properties] [--server-down] [ACTIONS_FILE]
#   --no-properties  start without the execution-properties file (the app asks for the application location)
#   --server-down    offline start: the offline program (stubs/data/Offline.xml) runs once with the server up and is
#                    closed, then the server is stopped and the app started again; the actions apply to that start
set -euo pipefail
cd "$(dirname "$0")"
noprops=; down=; script=
for a in "$@"; do
	case $a in
	--no-properties) noprops=1 ;;
	--server-down) down=1 ;;
	*) script=$(realpath "$a") ;;
	esac
done
if [ -z "$script" ]; then script=$(mktemp); cat > "$script"; fi
out=${LAUNCHER_OUT:-$PWD/target/launcher}
rm -rf "$out"
mvn -B -ntp -q test-compile
mkdir -p target/stubs
javac -d target/stubs $(find stubs -name '*.java')
port=$(python3 -c 'import socket; s=socket.socket(); s.bind(("127.0.0.1",0)); print(s.getsockname()[1])')
java -cp target/stubs StandInServer "$port" stubs/data > target/stubs/server.log 2>&1 &
server=$!
props=/sdcard/MagicSetup/execution.properties
trap 'kill $server 2>/dev/null || true; rm -f "$props"' EXIT
for i in $(seq 50); do curl -s -o /dev/null "http://127.0.0.1:$port/execution.properties" && break; sleep 0.2; done
mkdir -p "$(dirname $props)"
rm -f "$props"
[ -n "$noprops" ] || curl -s "http://127.0.0.1:$port/execution.properties${down:+?prgname=Offline}" > "$props"
# (surefire hands these -D properties on to the forked test JVM)
mvn -B -ntp -q surefire:test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false \
	-Dlauncher.script="$script" -Dlauncher.out="$out" -Dlauncher.server="http://127.0.0.1:$port" ${down:+-Dlauncher.serverPid=$server}
echo "screens and view trees: $out"
