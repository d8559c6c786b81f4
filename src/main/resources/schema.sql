create table if not exists Heart_Beat(
	code varchar(32) primary key,
	ip varchar(16),
	time datetime
);
