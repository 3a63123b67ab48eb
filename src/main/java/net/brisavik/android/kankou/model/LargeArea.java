/*
 * Pairs a large area's code with its display name as two public fields.
 */
package net.brisavik.android.kankou.model;

/**
 * 大エリア.
 */
public final class LargeArea {

	public String areaCd;

	public String areaName;
}
