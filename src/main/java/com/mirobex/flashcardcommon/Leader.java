package com.mirobex.flashcardcommon;

import java.util.Calendar;

/**
 * One leaderboard entry. Sorted by score, highest first; equal scores by time, shortest first.
 */
public class Leader implements Comparable<Leader> {

    private String id;
    private String name;
    private String lastname;
    private int right;
    private int score;
    private int time;
    private int year;
    private int month;
    private String locale;
    private int position; // 0 = not set

    public Leader() {
    }

    public Leader(String lastname, String name, String id, int right, int score, int time, String locale) {
        this.lastname = lastname;
        this.name = name;
        this.id = id;
        this.right = right;
        this.score = score;
        this.time = time;
        this.locale = locale;
        Calendar now = Calendar.getInstance();
        this.year = now.get(Calendar.YEAR);
        this.month = now.get(Calendar.MONTH) + 1;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getLastname() { return lastname; }
    public void setLastname(String lastname) { this.lastname = lastname; }

    public int getRight() { return right; }
    public void setRight(int right) { this.right = right; }

    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }

    public int gettime() { return time; }
    public void settime(int time) { this.time = time; }

    public int getYear() { return year; }
    public void setYear(int year) { this.year = year; }

    public int getMonth() { return month; }
    public void setMonth(int month) { this.month = month; }

    public String getLocale() { return locale; }
    public void setLocale(String locale) { this.locale = locale; }

    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }

    @Override
    public int compareTo(Leader other) {
        if (score != other.score) return score > other.score ? -1 : 1;
        return time < other.time ? -1 : (time == other.time ? 0 : 1);
    }
}
