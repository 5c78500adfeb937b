/*
 * Fills the one injected field of SearchSelectedGatewayService. injectMembers fetches a DBManager
 * from the provider and passes it to the static injectMDBManager, which writes it straight into
 * the field.
 */
package com.calterex.csrmeshdemo2.services;

import com.calterex.csrmeshdemo2.data.database.DBManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns mDBManager of a SearchSelectedGatewayService directly, so that field must stay non-private and in this
 * package.
 */
public final class SearchSelectedGatewayService_MembersInjector implements MembersInjector<SearchSelectedGatewayService> {
  /**
   * Asked once per injectMembers call. Whether it returns a shared DBManager depends on how the
   * provider was bound.
   */
  private final Provider<DBManager> mDBManagerProvider;

  public SearchSelectedGatewayService_MembersInjector(Provider<DBManager> mDBManagerProvider) {
    this.mDBManagerProvider = mDBManagerProvider;
  }

  public static MembersInjector<SearchSelectedGatewayService> create(Provider<DBManager> mDBManagerProvider) {
    return new SearchSelectedGatewayService_MembersInjector(mDBManagerProvider);
  }

  @Override
  public void injectMembers(SearchSelectedGatewayService instance) {
    injectMDBManager(instance, mDBManagerProvider.get());
  }

  public static void injectMDBManager(SearchSelectedGatewayService instance, DBManager mDBManager) {
    // Plain field assignment, with no null check on the value.
    instance.mDBManager = mDBManager;
  }
}
