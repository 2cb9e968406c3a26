package com.pelnolio.utils;

/**
 * START: on the ground, no flight task running. RUN: a flight task is being tracked.
 */
public enum Mode {
    START, RUN
}
