/*
 * Generates JFinal ActiveRecord model classes from a MySQL database. It reads the connection
 * settings from WebConfig.txt, starts a Druid pool to get a DataSource, and then runs
 * HunterSunGenerator to write base model classes and model classes into the two package
 * directories.
 */
package com;

import com.jfinal.kit.Prop;
import com.jfinal.plugin.activerecord.dialect.MysqlDialect;
import com.jfinal.plugin.activerecord.generator.HunterSunGenerator;
import com.jfinal.plugin.druid.DruidPlugin;

import javax.sql.DataSource;

public class Test {
	public static void main(String[] args) {
		String baseModelPkg = "com.tethys.server.base.model";
		String baseModelDir = "src/com/tethys/server/base/model";// 生成目录
		
		String modelPkg = "com.tethys.server.model";
		// The path resolves to src/com/tethys/server/model, which matches modelPkg.
		String modelDir = baseModelDir + "/../../model";// 相对于基础目录
		
		Prop prop = new Prop("WebConfig.txt");
		
		// The password is trimmed, so a trailing space in the config file does not break the
		// login. If the key is missing, trim throws a NullPointerException.
		DruidPlugin druidPlugin = new DruidPlugin(prop.get("jdbcUrl"), prop.get("user"), prop.get("password").trim());
		// The pool must be started before getDataSource is called, because the generator reads
		// table metadata through this DataSource.
		druidPlugin.start();
		DataSource dataSource = druidPlugin.getDataSource();
		
		// 生成过程
		// 1、定制的生成器
		HunterSunGenerator gernerator = new HunterSunGenerator(dataSource, baseModelPkg, baseModelDir, modelPkg,modelDir);
		// 2、设置生成的方言
		gernerator.setDialect(new MysqlDialect());
		// 3、将dao写到model中
		gernerator.setGenerateDaoInModel(true);
		// 4、不生成DataDictionary.txt 文件
		gernerator.setGenerateDataDictionary(false);
		// 5、设置要移出表的名称前缀
		gernerator.setRemovedTableNamePrefixes("tb_");
		// 6、生成
		gernerator.generate();
	
	}

}
