/*
 * Holds one store price, as the store's formatted text, its currency code and its amount in
 * micros, together with the audio size and the prayers it buys; every field is set once in the
 * constructor and only read afterwards.
 */
package ru.brarevel.library.helpers;

import java.util.List;

import ru.brarevel.library.database.Prayer;

/**
 * A price as the store gives it, with the audio size and the prayers that one purchase of it buys.
 */
public class PriceInfo {
    private final String price;
    private final String priceCurrencyCode;
    /**
     * Micros are millionths of the currency unit, so 1990000 means 1.99.
     */
    private final Integer priceAmountMicros;
    private final Double size;
    private final List<Prayer> prayers;

    public PriceInfo(String price, String priceCurrencyCode, Integer priceAmountMicros, Double size, List<Prayer> prayers) {
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.priceAmountMicros = priceAmountMicros;
        this.size = size;
        this.prayers = prayers;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public Integer getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public Double getSize() {
        return size;
    }

    public List<Prayer> getPrayers() {
        return prayers;
    }
}
