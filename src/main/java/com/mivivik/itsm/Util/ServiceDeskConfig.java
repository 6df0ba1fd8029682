/*
 * Builds the Hibernate session factory for database-per-tenant access. When a session opens,
 * Hibernate asks the resolver below for the tenant name, then asks the multi-tenant provider for
 * that tenant's ConnectionProvider. Each of those providers gets its connections from
 * IMSPackage.connection by that name. The only state shared across requests is the factory; the
 * tenant comes from each request's own HTTP session.
 */
package com.mivivik.itsm.Util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.hibernate.context.spi.CurrentTenantIdentifierResolver;
import org.hibernate.engine.jdbc.connections.spi.AbstractMultiTenantConnectionProvider;
import org.hibernate.engine.jdbc.connections.spi.ConnectionProvider;
import org.hibernate.engine.jdbc.connections.spi.MultiTenantConnectionProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

import IMSPackage.connection;

/**
 * The service desk's services and their Hibernate SessionFactory. Each tenant has its own database:
 * a session opens on the database of the tenant of the HTTP session that the request belongs to
 * (TELANTNAME, made known by web.xml's RequestContextListener), else on ims; its connections come
 * from IMSPackage.connection.
 */
@Configuration
@ComponentScan(basePackages = { "com.mivivik.itsm.service", "com.mivivik.sdReports.service", "com.mivivik.cmdb.service" })
public class ServiceDeskConfig {

	// Tenant name used when no request or session tenant is known, and for connections Hibernate
	// needs outside any tenant.
	private static final String INSTALL_DATABASE = "ims";

	@Bean
	public LocalSessionFactoryBean sessionFactory() {
		LocalSessionFactoryBean factory = new LocalSessionFactoryBean();
		factory.setPackagesToScan("com.mivivik.itsm.model", "com.mivivik.ims.model", "com.pririnia.itsm.mailrouting.model");
		Properties properties = new Properties();
		properties.put("hibernate.dialect", "org.hibernate.dialect.MySQL57Dialect");
		// With the DATABASE strategy, tenants differ only by which connections are handed out, not
		// by schema or a discriminator column.
		properties.put("hibernate.multiTenancy", "DATABASE");
		factory.setHibernateProperties(properties);
		factory.setMultiTenantConnectionProvider(tenantConnections());
		factory.setCurrentTenantIdentifierResolver(new CurrentTenantIdentifierResolver() {
			@Override
			public String resolveCurrentTenantIdentifier() {
				// This is null on threads not serving a request, such as startup, so those
				// sessions fall back to the install database.
				RequestAttributes request = RequestContextHolder.getRequestAttributes();
				// The attribute is read from the HTTP session, not the request; a session holding
				// TELANTNAME "tenant1" opens sessions on tenant1. A non-String value would fail
				// the cast below.
				Object tenant = request == null ? null : request.getAttribute("TELANTNAME", RequestAttributes.SCOPE_SESSION);
				return tenant == null ? INSTALL_DATABASE : (String) tenant;
			}

			@Override
			public boolean validateExistingCurrentSessions() {
				// False tells Hibernate not to check that an already open current session belongs
				// to the resolved tenant.
				return false;
			}
		});
		return factory;
	}

	private static MultiTenantConnectionProvider tenantConnections() {
		return new AbstractMultiTenantConnectionProvider() {
			private static final long serialVersionUID = 1L;

			@Override
			protected ConnectionProvider getAnyConnectionProvider() {
				return selectConnectionProvider(INSTALL_DATABASE);
			}

			@Override
			protected ConnectionProvider selectConnectionProvider(String tenant) {
				// A new provider is created on every call, with nothing cached, so the tenant
				// "ims" always yields a fresh TenantConnections("ims").
				return new TenantConnections(tenant);
			}
		};
	}

	/** Connections to one tenant's database. */
	private static class TenantConnections implements ConnectionProvider {
		private static final long serialVersionUID = 1L;
		private final String tenant;

		TenantConnections(String tenant) {
			this.tenant = tenant;
		}

		@Override
		public Connection getConnection() throws SQLException {
			// Each call asks a new connection helper for a connection; a null from it becomes an
			// SQLException, so Hibernate sees a failure instead of a null connection.
			Connection conn = new connection().getConnection(tenant);
			if (conn == null)
				throw new SQLException("No connection to the database " + tenant);
			return conn;
		}

		@Override
		public void closeConnection(Connection conn) throws SQLException {
			// Connections are closed outright, since nothing here pools them.
			conn.close();
		}

		@Override
		public boolean supportsAggressiveRelease() {
			// Hibernate keeps the connection instead of releasing and reacquiring it after each
			// statement.
			return false;
		}

		@Override
		public boolean isUnwrappableAs(Class unwrapType) {
			return false;
		}

		@Override
		public <T> T unwrap(Class<T> unwrapType) {
			throw new UnsupportedOperationException();
		}
	}
}
