package com.jfinal.plugin.activerecord.generator;

import javax.sql.DataSource;

/**
 * JFinal's generator whose base models extend com.dorlavio.framwork.modle.Model, so that the
 * models post their data-change logs.
 */
public class HunterSunGenerator extends Generator {

	public HunterSunGenerator(DataSource dataSource, String baseModelPackageName, String baseModelOutputDir,
			String modelPackageName, String modelOutputDir) {
		super(dataSource, baseModelPackageName, baseModelOutputDir, modelPackageName, modelOutputDir);
		// Replaces the imports of each base model. GeneratorTest checks that BaseArticle imports
		// and extends this Model.
		baseModelGenerator.importTemplate = "import com.dorlavio.framwork.modle.Model;%nimport com.jfinal.plugin.activerecord.IBean;%n%n";
	}
}
