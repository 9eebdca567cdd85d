package com.calrerix.BigSchedules.entities.share;

/**
 * A location of a shared route. No code reads its fields.
 */
public class SharedLocation {
}
