#!/bin/sh
# Stand-in for the script that copies changed files and database rows to the other servers.
# It copies nothing: it appends its arguments as one line to $HOME/proliferate.log.
# Shell builtins only, since HOME is the only variable it is given.
echo "$*" >> "$HOME/proliferate.log"
exit 0
