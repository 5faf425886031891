#!/usr/bin/env bash
# Starts the app under Robolectric: the launcher login.SplashActivity against a copy of the database
# file (default sample/db.json) as the account given (default the sample user), followed to the
# screen it opens, saved as target/start.png.
#   usage: tools/start.sh [database.json] [email] [display name] [photo uri]
set -euo pipefail
cd "$(dirname "$0")/.."
bash tools/setup.sh
mkdir -p target
cp "${1:-sample/db.json}" target/start-db.json
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dplaying11.db="$PWD/target/start-db.json" \
  -Dplaying11.account.email="${2:-jdoe@example.com}" -Dplaying11.account.name="${3:-John Doe}" \
  -Dplaying11.account.photo="${4:-file://$PWD/sample/me.png}"
