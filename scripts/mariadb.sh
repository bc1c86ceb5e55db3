#!/usr/bin/env bash
# Makes a MariaDB server answer on localhost:3306 with the database and user that CoreSqlConfig's
# defaults name (quariria_core, admin/admin). Installs the Debian package when the server is
# missing and starts it in the background when it is not running. Safe to run again.
# Run as root (no sudo): it may install packages and start the server as the mysql user.
set -euo pipefail

DB_NAME="quariria_core"
DB_USER="admin"
DB_PASSWORD="admin"
WAIT_SECONDS="${MARIADB_WAIT_SECONDS:-60}"
LOG_FILE="/tmp/npcore-mariadb.log"

log() { echo "[mariadb.sh] $*"; }

if [ "$(id -u)" -ne 0 ]; then
    log "must run as root" >&2
    exit 1
fi

# 1. Install the server when neither daemon binary is present.
find_daemon() {
    local bin
    for bin in mariadbd mysqld; do
        if command -v "$bin" >/dev/null 2>&1; then command -v "$bin"; return 0; fi
        if [ -x "/usr/sbin/$bin" ]; then echo "/usr/sbin/$bin"; return 0; fi
    done
    return 1
}

if ! find_daemon >/dev/null; then
    log "installing mariadb-server"
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
DAEMON="$(find_daemon)"

# The client: mariadb on recent packages, mysql on older ones.
CLIENT="$(command -v mariadb || command -v mysql)"
ADMIN="$(command -v mariadb-admin || command -v mysqladmin)"

# As root over the unix socket (root@localhost uses unix_socket authentication on Debian).
answering() {
    "$ADMIN" --protocol=socket -uroot ping >/dev/null 2>&1
}

# TCP on 127.0.0.1:3306, which is what the JDBC driver uses.
answering_tcp() {
    (exec 3<>/dev/tcp/127.0.0.1/3306) >/dev/null 2>&1
}

# 2. Start the server when it does not answer.
if ! answering || ! answering_tcp; then
    log "starting the server"
    mkdir -p /run/mysqld
    chown mysql:mysql /run/mysqld

    DATADIR="$("$DAEMON" --verbose --help 2>/dev/null | awk '$1 == "datadir" { print $2; exit }' || true)"
    DATADIR="${DATADIR:-/var/lib/mysql/}"
    if [ ! -d "$DATADIR/mysql" ]; then
        log "initialising $DATADIR"
        mkdir -p "$DATADIR"
        chown mysql:mysql "$DATADIR"
        INSTALL_DB="$(command -v mariadb-install-db || command -v mysql_install_db)"
        "$INSTALL_DB" --user=mysql --datadir="$DATADIR" >>"$LOG_FILE" 2>&1
    fi

    # service works where an init system is present; otherwise start the daemon directly.
    if ! service mariadb start </dev/null >>"$LOG_FILE" 2>&1 || ! answering; then
        if ! answering; then
            SAFE="$(command -v mysqld_safe || command -v mariadbd-safe || true)"
            if [ -n "$SAFE" ]; then
                nohup "$SAFE" --user=mysql </dev/null >>"$LOG_FILE" 2>&1 &
            else
                nohup "$DAEMON" --user=mysql </dev/null >>"$LOG_FILE" 2>&1 &
            fi
        fi
    fi

    # 3. Wait, bounded, until it answers on the socket and on TCP.
    for _ in $(seq 1 "$WAIT_SECONDS"); do
        if answering && answering_tcp; then break; fi
        sleep 1
    done
    if ! answering || ! answering_tcp; then
        log "the server did not answer within ${WAIT_SECONDS}s; see $LOG_FILE" >&2
        tail -n 30 "$LOG_FILE" >&2 || true
        exit 1
    fi
fi

# 4. Database and user (from localhost over the socket and 127.0.0.1 over TCP).
"$CLIENT" --protocol=socket -uroot <<SQL
CREATE DATABASE IF NOT EXISTS \`${DB_NAME}\`;
CREATE USER IF NOT EXISTS '${DB_USER}'@'localhost' IDENTIFIED BY '${DB_PASSWORD}';
CREATE USER IF NOT EXISTS '${DB_USER}'@'127.0.0.1' IDENTIFIED BY '${DB_PASSWORD}';
GRANT ALL PRIVILEGES ON \`${DB_NAME}\`.* TO '${DB_USER}'@'localhost';
GRANT ALL PRIVILEGES ON \`${DB_NAME}\`.* TO '${DB_USER}'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL

log "ready: ${DB_USER}@localhost:3306/${DB_NAME}"
