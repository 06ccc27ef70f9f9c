/*
 * A statistics event whose Saved bean carries a visit id and an article id. getStatisticsBean
 * hands that bean to listeners, which cast it back to read both fields.
 */
package com.dorlavio.example;

import com.dorlavio.statistics.StatisticsBean;
import com.dorlavio.statistics.Event.StatisticsEvent;

public class ArticleSavedEvent extends StatisticsEvent {

	public static class Saved extends StatisticsBean {
		public String visitId;
		public Integer articleId;
	}

	private final Saved saved = new Saved();

	public ArticleSavedEvent(String visitId, Integer articleId) {
		saved.visitId = visitId;
		saved.articleId = articleId;
	}

	@Override
	public StatisticsBean getStatisticsBean() {
		return saved;
	}
}
