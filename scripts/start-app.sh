#!/usr/bin/env bash
# Starts the app under Robolectric, its host here, against the stub server (started in-process
# and stopped at the end): the splash, then the main screen. An optional argument names a drawer
# item to open after start (stations, route, incidence, users, how_to, about, share, emergency,
# login, logout, map). Screenshots go to target/screens/.
set -euo pipefail
cd "$(dirname "$0")/.."
rm -rf target/screens
mvn -q -B test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false -Dapp.open="${1:-}" | grep '^\[app\]'
