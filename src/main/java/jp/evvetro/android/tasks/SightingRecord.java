package jp.evvetro.android.tasks;

public class SightingRecord {
}
