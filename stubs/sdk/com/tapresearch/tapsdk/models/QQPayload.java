// Stand-in for the TapResearch SDK (not served by any registry): quick-question data (never sent).
package com.tapresearch.tapsdk.models;

public class QQPayload {}
