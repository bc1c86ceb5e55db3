/*
 * Storage contract chosen per manager by DataManager: load every entry keyed by unique id, save
 * one entry, delete one by id.
 */
package fr.quariria.core.plugin.data;

import java.util.Map;

public interface IDataBackend {

    <T extends AbstractModuleData<R>, R> Map<R, T> loadAll(AbstractManager<T, R> manager) throws Exception;

    <T extends AbstractModuleData<R>, R> void save(AbstractManager<T, R> manager, T data) throws Exception;

    <T extends AbstractModuleData<R>, R> void delete(AbstractManager<T, R> manager, R id) throws Exception;
}
