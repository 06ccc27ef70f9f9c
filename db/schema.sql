-- Database, user and tables of the framework's applications; load with: mysql -uroot < db/schema.sql
CREATE DATABASE IF NOT EXISTS dorlavio DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'dorlavio'@'%' IDENTIFIED BY 'dorlavio';
GRANT ALL PRIVILEGES ON dorlavio.* TO 'dorlavio'@'%';

USE dorlavio;

CREATE TABLE IF NOT EXISTS tb_article (
	id INT NOT NULL AUTO_INCREMENT,
	title VARCHAR(100) NOT NULL,
	content VARCHAR(1000),
	status INT NOT NULL DEFAULT 0,
	updateTime DATETIME,
	PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
