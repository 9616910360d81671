-- Settings that com.ws.util.PropertyMgr reads: one row a setting, per module and domain.
-- An empty domain (and module) holds the defaults.
create table ws_config (
	config_id varchar(255) not null,
	config_value text,
	module varchar(64) not null default 'default',
	domain varchar(255) not null default '',
	primary key (config_id, module, domain)
);
