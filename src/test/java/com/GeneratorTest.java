/*
 * Runs the generator in com.Test and checks the three files it writes: a base model built on the
 * framework Model with an updateTime setter, an Article model with its dao, and a mapping kit for
 * tb_article. The files are deleted after each run.
 */
package com;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class GeneratorTest {

	private final File baseModel = new File("src/com/tethys/server/base/model/BaseArticle.java");
	private final File model = new File("src/com/tethys/server/model/Article.java");
	private final File mappingKit = new File("src/com/tethys/server/model/_MappingKit.java");

	@Test
	public void writesBaseModelsOnTheFrameworkModel() throws Exception {
		// The paths are relative to the working directory, so the test expects to run from the
		// project root.
		com.Test.main(new String[0]);

		String base = new String(Files.readAllBytes(baseModel.toPath()), StandardCharsets.UTF_8);
		assertTrue(base.contains("import com.dorlavio.framwork.modle.Model;"));
		assertTrue(base.contains("public abstract class BaseArticle<M extends BaseArticle<M>> extends Model<M>"));
		assertTrue(base.contains("set(\"updateTime\", updateTime);"));

		String modelText = new String(Files.readAllBytes(model.toPath()), StandardCharsets.UTF_8);
		assertTrue(modelText.contains("public class Article extends BaseArticle<Article>"));
		assertTrue(modelText.contains("public static final Article dao = new Article();"));

		String kit = new String(Files.readAllBytes(mappingKit.toPath()), StandardCharsets.UTF_8);
		assertTrue(kit.contains("arp.addMapping(\"tb_article\", \"id\", Article.class);"));
	}

	@After
	public void removeGenerated() {
		baseModel.delete();
		model.delete();
		mappingKit.delete();
		// the folders it made, as far as they are empty
		for (File dir : new File[] { baseModel.getParentFile(), model.getParentFile() }) {
			// Walks up from each file's folder, deleting as it goes. It stops when a delete fails
			// because the folder is not empty, when there is no parent, or when it reaches src,
			// which is kept.
			while (dir != null && !dir.getPath().equals("src") && dir.delete()) {
				dir = dir.getParentFile();
			}
		}
	}
}
