/*
 * Checked exception type that adds no members to Exception.
 */
package com.ogury.analytics;

public class AnalyticsException extends Exception {
}
