/*
 * Handles the article save action: it checks that title and content are filled, saves through
 * ArticleService, and answers JSON carrying a return code, either the new id or the check message,
 * and the request's visitId.
 */
package com.dorlavio.example;

import com.dorlavio.framwork.controller.BaseController;
import com.dorlavio.utils.ConstUtils;

public class ArticleController extends BaseController {

	// made before the request has a visitId; FrameworkInitInterceptor hands it on
	private ArticleService articleService = getService(ArticleService.class, true);

	public void save() {
		String title = getPara("title");
		String content = getPara("content");
		String check = checkParaIsNotBlack(new String[] { "title", "content" }, title, content);
		// checkParaIsNotBlack answers "success" when both values are filled. Any other text is the
		// message that names the blank parameter; it is sent back as R_MSG and nothing is saved.
		if ("success".equals(check)) {
			Article article = articleService.save(title, content);
			resultMap.put(ConstUtils.RETURN_CODE, ConstUtils.DEAL_SUCCESS);
			resultMap.put(ConstUtils.ID, article.getId());
		} else {
			resultMap.put(ConstUtils.RETURN_CODE, ConstUtils.PARAM_ERROR);
			resultMap.put(ConstUtils.R_MSG, check);
		}
		resultMap.put("visitId", getVisitId());
		renderJson(resultMap);
	}
}
