/*
 * Wires a DBManager into an AreasPickerActivity for Dagger: create wraps the provider, and
 * injectMembers fetches an instance from it and hands it to the static injectMDBManager, which
 * writes the field.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import com.calterex.csrmeshdemo2.data.database.DBManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns mDBManager of a AreasPickerActivity directly, so that field must stay non-private and in this
 * package.
 */
public final class AreasPickerActivity_MembersInjector implements MembersInjector<AreasPickerActivity> {
  private final Provider<DBManager> mDBManagerProvider;

  public AreasPickerActivity_MembersInjector(Provider<DBManager> mDBManagerProvider) {
    this.mDBManagerProvider = mDBManagerProvider;
  }

  public static MembersInjector<AreasPickerActivity> create(Provider<DBManager> mDBManagerProvider) {
    return new AreasPickerActivity_MembersInjector(mDBManagerProvider);
  }

  @Override
  public void injectMembers(AreasPickerActivity instance) {
    // Provider.get runs on every call, so whether two activities share one DBManager depends on
    // the provider's scope, not on this class.
    injectMDBManager(instance, mDBManagerProvider.get());
  }

  public static void injectMDBManager(AreasPickerActivity instance, DBManager mDBManager) {
    instance.mDBManager = mDBManager;
  }
}
