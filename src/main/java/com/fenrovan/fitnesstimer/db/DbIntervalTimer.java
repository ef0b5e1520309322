/*
 * Plain mutable holder for one stored interval row: id, label, work, rest, laps.
 */
package com.fenrovan.fitnesstimer.db;

public class DbIntervalTimer {
    public Long id;
    public String label;
    public Long work;
    public Long rest;
    public Integer laps;
}
