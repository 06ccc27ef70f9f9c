package com.dorlavio.example;

import com.dorlavio.framwork.modle.Model;

/**
 * The table tb_article, as the model generator writes it.
 */
@SuppressWarnings("serial")
public class Article extends Model<Article> {
	/**
	 * Shared instance for queries such as findById. The tests call Article.dao.findById and never
	 * fill it with row data.
	 */
	public static final Article dao = new Article();

	/**
	 * The tests read this right after save(), so save fills the id of the new row.
	 */
	public Integer getId() {
		return get("id");
	}
}
