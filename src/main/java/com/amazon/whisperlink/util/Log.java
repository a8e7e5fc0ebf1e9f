/*
 * Writes tagged messages to the "whisperlink" java.util.logging logger at FINE, INFO, WARNING or
 * SEVERE, and builds the "tag: message" text only when that level is enabled. Metrics go through
 * metric(). When a holder from createMetricEventHolder is given, the holder sums counters and
 * times timers until a RECORD call logs everything gathered at FINE and empties it. When no holder
 * is given, only COUNTER values are logged, at once, and every other kind is dropped. perf writes
 * START or END markers at FINE and ignores level checks other than the logger's own.
 */
package com.amazon.whisperlink.util;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging and metrics facade over java.util.logging (logger "whisperlink"). Metrics are kept in a
 * MetricEventHolder until RECORD logs them; without a holder a metric is logged at once.
 */
public class Log {
    public static final String CLIENT_TWPOCTRANSPORT_ERROR = "CLIENT_TWPOCTRANSPORT_ERROR_";
    /**
     * Every static method here writes through this one logger, so its level setting gates all
     * output from this class.
     */
    private static final Logger LOGGER = Logger.getLogger("whisperlink");

    public interface LogHandler {

        enum Metrics {
            COUNTER, START_TIMER, STOP_TIMER, REMOVE_TIMER, RECORD
        }

        enum PerfIndicator {
            START, END
        }

        /**
         * Counters and timers of one operation: counters add up, a timer runs from START_TIMER to
         * STOP_TIMER, and RECORD logs and clears what was gathered.
         */
        class MetricEventHolder {
            /**
             * Holds, by metric name, either a summed counter or the last stopped timer's duration
             * in milliseconds, so one name should not be used for both kinds.
             */
            private final Map<String, Double> values = new HashMap<String, Double>();
            /**
             * Holds the System.nanoTime reading of each timer that has been started but not yet
             * stopped.
             */
            private final Map<String, Long> timerStarts = new HashMap<String, Long>();

            /**
             * Synchronized because both maps are plain HashMaps that several threads may update
             * through one holder; value is read only for COUNTER.
             */
            synchronized void add(String name, Metrics metric, double value) {
                switch (metric) {
                    case COUNTER:
                        Double count = values.get(name);
                        // A name's first count starts from 0, so adding 1 and then 2 stores 3.0.
                        values.put(name, (count == null ? 0d : count) + value);
                        break;
                    case START_TIMER:
                        // Starting a running timer again overwrites its start, so the measured
                        // time counts from the latest start.
                        timerStarts.put(name, System.nanoTime());
                        break;
                    case STOP_TIMER:
                        // The start is removed on stop, so a second STOP_TIMER finds nothing and
                        // keeps the duration already stored; the duration replaces any earlier
                        // value and is not added to it.
                        Long start = timerStarts.remove(name);
                        if (start != null) {
                            // Dividing by 1e6 turns nanoseconds into milliseconds, e.g. 2,500,000
                            // ns becomes 2.5.
                            values.put(name, (System.nanoTime() - start) / 1e6);
                        }
                        break;
                    case REMOVE_TIMER:
                        timerStarts.remove(name);
                        break;
                    case RECORD:
                        if (!values.isEmpty()) {
                            LOGGER.fine("metrics " + values);
                        }
                        // RECORD also drops running timers, so a timer started before RECORD
                        // cannot be stopped after it.
                        values.clear();
                        timerStarts.clear();
                        break;
                }
            }
        }
    }

    public static LogHandler.MetricEventHolder createMetricEventHolder() {
        return new LogHandler.MetricEventHolder();
    }

    /**
     * With a null holder, START_TIMER, STOP_TIMER, REMOVE_TIMER and RECORD do nothing, because
     * only counters can be logged without state.
     */
    public static void metric(LogHandler.MetricEventHolder holder, String name, LogHandler.Metrics metric, double value) {
        if (holder != null) {
            holder.add(name, metric, value);
        } else if (metric == LogHandler.Metrics.COUNTER) {
            LOGGER.fine("metric " + name + " += " + value);
        }
    }

    public static void perf(String tag, String name, String message, LogHandler.PerfIndicator indicator) {
        LOGGER.fine(tag + ": perf " + name + " " + indicator + " " + message);
    }

    public static void debug(String tag, String message) {
        log(Level.FINE, tag, message, null);
    }

    public static void debug(String tag, String message, Throwable t) {
        log(Level.FINE, tag, message, t);
    }

    public static void info(String tag, String message) {
        log(Level.INFO, tag, message, null);
    }

    public static void info(String tag, String message, Throwable t) {
        log(Level.INFO, tag, message, t);
    }

    public static void warning(String tag, String message) {
        log(Level.WARNING, tag, message, null);
    }

    public static void warning(String tag, String message, Throwable t) {
        log(Level.WARNING, tag, message, t);
    }

    public static void error(String tag, String message) {
        log(Level.SEVERE, tag, message, null);
    }

    public static void error(String tag, String message, Throwable t) {
        log(Level.SEVERE, tag, message, t);
    }

    private static void log(Level level, String tag, String message, Throwable t) {
        // Checking the level first avoids building the message string when the level is off.
        if (LOGGER.isLoggable(level)) {
            LOGGER.log(level, tag + ": " + message, t);
        }
    }
}
