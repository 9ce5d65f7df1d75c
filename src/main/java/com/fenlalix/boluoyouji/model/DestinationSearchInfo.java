package com.fenlalix.boluoyouji.model;

/**
 * 目的地选择 (DestinationChoices). Nothing reads it yet, so it has no fields.
 */
public class DestinationSearchInfo {
}
