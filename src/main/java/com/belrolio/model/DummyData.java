package com.belrolio.model;

/**
 * Placeholder payload for a HomeData row that carries no content.
 */
public class DummyData {
    public DummyData() {
    }
}
