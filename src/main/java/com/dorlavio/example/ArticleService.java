package com.dorlavio.example;

import com.dorlavio.framwork.service.BaseService;
import com.dorlavio.listener.core.Core;
import com.dorlavio.statistics.StatisticsListenerManager;

public class ArticleService extends BaseService {

	/**
	 * Saves a row, with its data-change log posted on the _sync endpoint.
	 */
	public Article save(String title, String content) {
		// The true form shares the caller's context, so the change log is posted under the
		// request's visitId.
		Article article = getModel(Article.class, true);
		// Save first: the event needs the generated id.
		article.set("title", title).set("content", content).save();
		((StatisticsListenerManager) Core.getListenerManager(StatisticsListenerManager.class))
				.publishEvent(new ArticleSavedEvent(getVisitId(), article.getId()));
		return article;
	}
}
