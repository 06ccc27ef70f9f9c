package com.dorlavio.statistics;

/**
 * The value carried by a StatisticsEvent; applications fill or extend it.
 */
public class StatisticsBean {

}
