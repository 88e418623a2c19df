/*
 * Holds one security's values as plain serializable properties: the fixed columns as typed fields
 * and any further columns in the customColumns map. It does no validation or conversion of its
 * own; whatever fills it decides what each value means.
 */
package com.brirador.web.servlet.config;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One security of the security master table (SMFTABLE) and its custom columns.
 */
public class SMFDataBean implements Serializable {

  /**
   * String fields stay null until set.
   */
  private String symbol;
  private String cusip;
  private String ric;
  private String exchange;
  private String ticker;
  /**
   * Int fields default to 0, so an unset value cannot be told apart from an explicit 0.
   */
  private int securityType;
  private String sector;
  private String industry;
  private int multiplier;
  /**
   * Held as int, so only whole numbers fit.
   */
  private int exchangeRate;
  private String currency;
  private int tickSize;
  private int priceMultiplier;
  private int lotSize;
  private String displayName;
  /**
   * A raw HashMap that starts empty rather than null. The getter returns this map itself, so
   * callers add entries directly; the setter replaces it entirely and may store null.
   */
  private HashMap customColumns = new HashMap();

  public String getSymbol() {
    return symbol;
  }

  public void setSymbol(String symbol) {
    this.symbol = symbol;
  }

  public String getCusip() {
    return cusip;
  }

  public void setCusip(String cusip) {
    this.cusip = cusip;
  }

  public String getRic() {
    return ric;
  }

  public void setRic(String ric) {
    this.ric = ric;
  }

  public String getExchange() {
    return exchange;
  }

  public void setExchange(String exchange) {
    this.exchange = exchange;
  }

  public String getTicker() {
    return ticker;
  }

  public void setTicker(String ticker) {
    this.ticker = ticker;
  }

  public int getSecurityType() {
    return securityType;
  }

  public void setSecurityType(int securityType) {
    this.securityType = securityType;
  }

  public String getSector() {
    return sector;
  }

  public void setSector(String sector) {
    this.sector = sector;
  }

  public String getIndustry() {
    return industry;
  }

  public void setIndustry(String industry) {
    this.industry = industry;
  }

  public int getMultiplier() {
    return multiplier;
  }

  public void setMultiplier(int multiplier) {
    this.multiplier = multiplier;
  }

  public int getExchangeRate() {
    return exchangeRate;
  }

  public void setExchangeRate(int exchangeRate) {
    this.exchangeRate = exchangeRate;
  }

  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public int getTickSize() {
    return tickSize;
  }

  public void setTickSize(int tickSize) {
    this.tickSize = tickSize;
  }

  public int getPriceMultiplier() {
    return priceMultiplier;
  }

  public void setPriceMultiplier(int priceMultiplier) {
    this.priceMultiplier = priceMultiplier;
  }

  public int getLotSize() {
    return lotSize;
  }

  public void setLotSize(int lotSize) {
    this.lotSize = lotSize;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  /**
   * Returns the live map, not a copy.
   */
  public HashMap getCustomColumns() {
    return customColumns;
  }

  public void setCustomColumns(HashMap customColumns) {
    this.customColumns = customColumns;
  }
}
