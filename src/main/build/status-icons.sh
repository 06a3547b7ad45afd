#!/usr/bin/env bash
# Writes the status icon names of StatusIconLookup: every combination ic_stat_AAA_BBB_CCC of its 12 levels.
#   status-icons.sh xml OUT   a values resource aliasing each name to a placeholder by the newest level (CCC)
#   status-icons.sh java OUT  com.solroria.usagetimelines.icons.IconResources.StatusIcons, a field per name
set -eu
levels="000 005 010 020 030 040 050 060 070 080 090 100"
mkdir -p "$(dirname "$2")"
{
  if [ "$1" = xml ]; then
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
  else
    echo 'package com.solroria.usagetimelines.icons;'
    echo 'import com.solroria.usagetimelines.R;'
    echo 'public final class IconResources {'
    echo '    public static final class StatusIcons {'
  fi
  for a in $levels; do for b in $levels; do for c in $levels; do
    name="ic_stat_${a}_${b}_${c}"
    if [ "$1" = xml ]; then
      if [ "$c" -le 30 ]; then art=ic_stat_low; elif [ "$c" -le 70 ]; then art=ic_stat_mid; else art=ic_stat_high; fi
      echo "  <drawable name=\"$name\">@drawable/$art</drawable>"
    else
      echo "        public static final int $name = R.drawable.$name;"
    fi
  done; done; done
  if [ "$1" = xml ]; then echo '</resources>'; else echo '    }'; echo '}'; fi
} > "$2"
