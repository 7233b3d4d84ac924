/*
 * Lets UserMsgList live as a managed Realm object with two persisted fields: a nullable string
 * userId and a list of links to MsgDb rows. Static helpers build the schema and the column-index
 * lookup, turn JSON objects or streams into managed rows, copy unmanaged graphs into a Realm,
 * write objects straight into native tables, and detach managed objects into plain copies. Each
 * helper passes list elements to MsgDbRealmProxy with the same cache map, so a MsgDb reached twice
 * is handled once. Instance accessors read and write the ProxyState row through indexes held in
 * UserMsgListColumnInfo, so realm$injectObjectContext must fill proxyState and columnInfo before
 * any accessor runs.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.dalbetia.rkserverapi.po.MsgDb;
import com.dalbetia.rkserverapi.po.UserMsgList;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMsgListRealmProxy extends UserMsgList
  implements RealmObjectProxy, UserMsgListRealmProxyInterface
{
  /**
   * Built at class load, before the static block below runs; createExpectedObjectSchemaInfo does
   * not touch FIELD_NAMES, so this order is harmless.
   */
  private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();
  private static final List<String> FIELD_NAMES;
  /**
   * Column indexes for this object's table, assigned only in realm$injectObjectContext from the
   * thread's object context.
   */
  private UserMsgListColumnInfo columnInfo;
  /**
   * Wrapper over the native link list, built on the first realmGet$msgDbRealmList call and then
   * returned unchanged on later calls.
   */
  private RealmList<MsgDb> msgDbRealmListRealmList;
  /**
   * Holds the owning Realm, the backing row, and the construction flags (accept default values,
   * excluded fields); it stays null until realm$injectObjectContext runs.
   */
  private ProxyState<UserMsgList> proxyState;

  /**
   * Field names in schema order, exposed read-only through getFieldNames.
   */
  static
  {
    ArrayList fieldNames = new ArrayList(2);
    fieldNames.add("userId");
    fieldNames.add("msgDbRealmList");
    FIELD_NAMES = Collections.unmodifiableList(fieldNames);
  }

  UserMsgListRealmProxy()
  {
    this.proxyState.setConstructionFinished();
  }

  private static OsObjectSchemaInfo createExpectedObjectSchemaInfo()
  {
    // The counts 2 and 0 match the two persisted properties added below and the absence of
    // computed ones.
    OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("UserMsgList", 2, 0);
    // The three false flags make userId neither a primary key, nor indexed, nor required, so the
    // column accepts null.
    builder.addPersistedProperty("userId", RealmFieldType.STRING, false, false, false);
    // The list column links to rows of the MsgDb table rather than holding values.
    builder.addPersistedLinkProperty("msgDbRealmList", RealmFieldType.LIST, "MsgDb");
    return builder.build();
  }

  public static UserMsgListColumnInfo createColumnInfo(OsSchemaInfo schemaInfo)
  {
    return new UserMsgListColumnInfo(schemaInfo);
  }

  /**
   * Makes a plain UserMsgList from a managed one, copying links down to maxDepth. The cache maps
   * each managed source to its copy and the shallowest depth it was filled at. Example: a row
   * first reached at depth 2 with maxDepth 2 gets a null list; if it is reached again at depth 1,
   * then 1 < 2, so the same copy is refilled with its list copied to depth 2.
   */
  public static UserMsgList createDetachedCopy(UserMsgList realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache)
  {
    // Past maxDepth the caller gets null, so a nested list slot at that depth holds a null
    // element.
    if ((currentDepth > maxDepth) || (realmObject == null))
      return null;
    RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData)cache.get(realmObject);
    UserMsgList unmanagedObject;
    if (cachedObject == null)
    {
      unmanagedObject = new UserMsgList();
      cache.put(realmObject, new RealmObjectProxy.CacheData(currentDepth, unmanagedObject));
    }
    else
    {
      // Reached again at the same or a deeper level: the earlier copy is already at least as
      // complete, so it is returned untouched.
      if (currentDepth >= cachedObject.minDepth)
        return (UserMsgList)cachedObject.object;
      unmanagedObject = (UserMsgList)cachedObject.object;
      cachedObject.minDepth = currentDepth;
    }
    UserMsgListRealmProxyInterface unmanagedCopy = (UserMsgListRealmProxyInterface)unmanagedObject;
    UserMsgListRealmProxyInterface realmSource = (UserMsgListRealmProxyInterface)realmObject;
    unmanagedCopy.realmSet$userId(realmSource.realmGet$userId());
    // At the depth limit the list is set to null rather than empty, so callers can tell it was not
    // loaded.
    if (currentDepth == maxDepth)
    {
      unmanagedCopy.realmSet$msgDbRealmList(null);
    }
    else
    {
      RealmList<MsgDb> managedMsgDbList = realmSource.realmGet$msgDbRealmList();
      RealmList<MsgDb> unmanagedMsgDbList = new RealmList();
      unmanagedCopy.realmSet$msgDbRealmList(unmanagedMsgDbList);
      int nextDepth = currentDepth + 1;
      int size = managedMsgDbList.size();
      for (int i = 0; i < size; i++)
        unmanagedMsgDbList.add(MsgDbRealmProxy.createDetachedCopy((MsgDb)managedMsgDbList.get(i), nextDepth, maxDepth, cache));
    }
    return unmanagedObject;
  }

  /**
   * Always creates a new managed UserMsgList; the update flag is only handed on to MsgDb elements,
   * since this class has no primary key. A key missing from the JSON leaves that field as
   * construction set it, and an explicit JSON null sets it to null.
   */
  public static UserMsgList createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
    throws JSONException
  {
    // When the JSON supplies the list, the model's default list is excluded, so
    // realmSet$msgDbRealmList ignores it during construction.
    ArrayList excludeFields = new ArrayList(1);
    if (json.has("msgDbRealmList"))
      excludeFields.add("msgDbRealmList");
    // The true argument lets model default values be written while the object is under
    // construction, except for the excluded fields.
    UserMsgList obj = (UserMsgList)realm.createObjectInternal(UserMsgList.class, true, excludeFields);
    UserMsgListRealmProxyInterface objProxy = (UserMsgListRealmProxyInterface)obj;
    if (json.has("userId"))
    {
      if (json.isNull("userId"))
        objProxy.realmSet$userId(null);
      else
        objProxy.realmSet$userId((String)json.getString("userId"));
    }
    if (json.has("msgDbRealmList"))
    {
      if (json.isNull("msgDbRealmList"))
      {
        objProxy.realmSet$msgDbRealmList(null);
      }
      else
      {
        // Clearing before appending makes the JSON array replace the list. Example: a default list
        // of 3 items and an array of 2 end with exactly those 2 items.
        objProxy.realmGet$msgDbRealmList().clear();
        JSONArray array = json.getJSONArray("msgDbRealmList");
        for (int i = 0; i < array.length(); i++)
        {
          MsgDb item = MsgDbRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
          objProxy.realmGet$msgDbRealmList().add(item);
        }
      }
    }
    return obj;
  }

  /**
   * Parses into an unmanaged object and copies it into the Realm only after endObject, so an
   * IOException midway writes nothing for this object. Unknown keys are skipped, and each MsgDb
   * element is built from the stream by MsgDbRealmProxy.
   */
  @TargetApi(11)
  public static UserMsgList createUsingJsonStream(Realm realm, JsonReader reader)
    throws IOException
  {
    UserMsgList obj = new UserMsgList();
    UserMsgListRealmProxyInterface objProxy = (UserMsgListRealmProxyInterface)obj;
    reader.beginObject();
    while (reader.hasNext())
    {
      String name = reader.nextName();
      if (name.equals("userId"))
      {
        if (reader.peek() == JsonToken.NULL)
        {
          reader.skipValue();
          objProxy.realmSet$userId(null);
        }
        else
        {
          objProxy.realmSet$userId(reader.nextString());
        }
      }
      else if (name.equals("msgDbRealmList"))
      {
        if (reader.peek() == JsonToken.NULL)
        {
          reader.skipValue();
          objProxy.realmSet$msgDbRealmList(null);
        }
        else
        {
          // A fresh list is set for each occurrence of the key, so a duplicated key keeps only the
          // last array.
          objProxy.realmSet$msgDbRealmList(new RealmList());
          reader.beginArray();
          while (reader.hasNext())
          {
            MsgDb item = MsgDbRealmProxy.createUsingJsonStream(realm, reader);
            objProxy.realmGet$msgDbRealmList().add(item);
          }
          reader.endArray();
        }
      }
      else
      {
        reader.skipValue();
      }
    }
    reader.endObject();
    return (UserMsgList)realm.copyToRealm(obj);
  }

  /**
   * Copies an unmanaged object into a new row, created without default values. The new object goes
   * into the cache before its list is copied, so a MsgDb graph that leads back to this same source
   * reuses this row instead of recursing forever.
   */
  public static UserMsgList copy(Realm realm, UserMsgList newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache)
  {
    UserMsgList cachedRealmObject = (UserMsgList)cache.get(newObject);
    if (cachedRealmObject != null)
      return cachedRealmObject;
    UserMsgList realmObject = (UserMsgList)realm.createObjectInternal(UserMsgList.class, false, Collections.emptyList());
    cache.put(newObject, (RealmObjectProxy)realmObject);
    UserMsgListRealmProxyInterface realmObjectSource = (UserMsgListRealmProxyInterface)newObject;
    UserMsgListRealmProxyInterface realmObjectCopy = (UserMsgListRealmProxyInterface)realmObject;
    realmObjectCopy.realmSet$userId(realmObjectSource.realmGet$userId());
    RealmList sourceMsgDbList = realmObjectSource.realmGet$msgDbRealmList();
    // A null source list leaves the new row's list empty.
    if (sourceMsgDbList != null)
    {
      RealmList copyMsgDbList = realmObjectCopy.realmGet$msgDbRealmList();
      copyMsgDbList.clear();
      for (int i = 0; i < sourceMsgDbList.size(); i++)
      {
        MsgDb msgDbItem = (MsgDb)sourceMsgDbList.get(i);
        MsgDb cachedMsgDb = (MsgDb)cache.get(msgDbItem);
        // Elements already copied in this pass are linked again rather than copied twice, so
        // shared MsgDb instances stay shared.
        if (cachedMsgDb != null)
          copyMsgDbList.add(cachedMsgDb);
        else
          copyMsgDbList.add(MsgDbRealmProxy.copyOrUpdate(realm, msgDbItem, update, cache));
      }
    }
    return realmObject;
  }

  /**
   * An object already managed by a Realm at the same path is returned as is. One from a Realm on
   * another thread is rejected, and one from a Realm at a different path falls through to a full
   * copy. A source already in the cache returns its earlier copy.
   */
  public static UserMsgList copyOrUpdate(Realm realm, UserMsgList object, boolean update, Map<RealmModel, RealmObjectProxy> cache)
  {
    if ((object instanceof RealmObjectProxy))
    {
      RealmObjectProxy objectProxy = (RealmObjectProxy)object;
      if (objectProxy.realmGet$proxyState().getRealm$realm() != null)
      {
        BaseRealm otherRealm = objectProxy.realmGet$proxyState().getRealm$realm();
        if (otherRealm.threadId != realm.threadId)
          throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        if (otherRealm.getPath().equals(realm.getPath()))
          return object;
      }
    }
    BaseRealm.RealmObjectContext objectContext = (BaseRealm.RealmObjectContext)BaseRealm.objectContext.get();
    RealmObjectProxy cachedRealmObject = (RealmObjectProxy)cache.get(object);
    if (cachedRealmObject != null)
      return (UserMsgList)cachedRealmObject;
    return copy(realm, object, update, cache);
  }

  public static OsObjectSchemaInfo getExpectedObjectSchemaInfo()
  {
    return expectedObjectSchemaInfo;
  }

  public static List<String> getFieldNames()
  {
    return FIELD_NAMES;
  }

  public static String getSimpleClassName()
  {
    return "UserMsgList";
  }

  /**
   * Writes straight to the native table without building proxy objects and returns the row index.
   * An object already managed by this Realm returns its existing index, and a null userId leaves
   * the new row's column at its default.
   */
  public static long insert(Realm realm, UserMsgList object, Map<RealmModel, Long> cache)
  {
    if ((object instanceof RealmObjectProxy))
    {
      RealmObjectProxy objectProxy = (RealmObjectProxy)object;
      if ((objectProxy.realmGet$proxyState().getRealm$realm() != null) && (objectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())))
        return objectProxy.realmGet$proxyState().getRow$realm().getIndex();
    }
    Table table = realm.getTable(UserMsgList.class);
    long tableNativePtr = table.getNativePtr();
    UserMsgListColumnInfo columnInfo = (UserMsgListColumnInfo)realm.getSchema().getColumnInfo(UserMsgList.class);
    long rowIndex = OsObject.createRow(table);
    // Cached before the list is written, so a cycle through MsgDb back to this object resolves to
    // this row.
    cache.put(object, Long.valueOf(rowIndex));
    UserMsgListRealmProxyInterface objectSource = (UserMsgListRealmProxyInterface)object;
    String userId = objectSource.realmGet$userId();
    if (userId != null)
      Table.nativeSetString(tableNativePtr, columnInfo.userIdIndex, rowIndex, userId, false);
    RealmList msgDbList = objectSource.realmGet$msgDbRealmList();
    if (msgDbList != null)
    {
      // Links are appended in source order; each element reuses its cached row index or is
      // inserted first through MsgDbRealmProxy.insert.
      OsList msgDbOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.msgDbRealmListIndex);
      Iterator msgDbIterator = msgDbList.iterator();
      while (msgDbIterator.hasNext())
      {
        MsgDb msgDbItem = (MsgDb)msgDbIterator.next();
        Long cacheItemIndex = (Long)cache.get(msgDbItem);
        if (cacheItemIndex == null)
          cacheItemIndex = Long.valueOf(MsgDbRealmProxy.insert(realm, msgDbItem, cache));
        msgDbOsList.addRow(cacheItemIndex.longValue());
      }
    }
    return rowIndex;
  }

  /**
   * Batch form of insert: the table and column info are looked up once for all objects. Objects
   * already in the cache are skipped, so a duplicate in the iterator is written once, and managed
   * objects of this Realm only record their existing index.
   */
  public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache)
  {
    Table table = realm.getTable(UserMsgList.class);
    long tableNativePtr = table.getNativePtr();
    UserMsgListColumnInfo columnInfo = (UserMsgListColumnInfo)realm.getSchema().getColumnInfo(UserMsgList.class);
    while (objects.hasNext())
    {
      UserMsgList object = (UserMsgList)objects.next();
      if (cache.containsKey(object))
        continue;
      if (((object instanceof RealmObjectProxy)) && (((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null) && (((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())))
      {
        cache.put(object, Long.valueOf(((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex()));
        continue;
      }
      long rowIndex = OsObject.createRow(table);
      cache.put(object, Long.valueOf(rowIndex));
      UserMsgListRealmProxyInterface objectSource = (UserMsgListRealmProxyInterface)object;
      String userId = objectSource.realmGet$userId();
      if (userId != null)
        Table.nativeSetString(tableNativePtr, columnInfo.userIdIndex, rowIndex, userId, false);
      RealmList msgDbList = objectSource.realmGet$msgDbRealmList();
      if (msgDbList != null)
      {
        OsList msgDbOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.msgDbRealmListIndex);
        Iterator msgDbIterator = msgDbList.iterator();
        while (msgDbIterator.hasNext())
        {
          MsgDb msgDbItem = (MsgDb)msgDbIterator.next();
          Long cacheItemIndex = (Long)cache.get(msgDbItem);
          if (cacheItemIndex == null)
            cacheItemIndex = Long.valueOf(MsgDbRealmProxy.insert(realm, msgDbItem, cache));
          msgDbOsList.addRow(cacheItemIndex.longValue());
        }
      }
    }
  }

  /**
   * Like insert, but a null userId is written as an explicit null and the link list is reconciled
   * instead of only appended. Any object not already managed by this Realm still gets a new row,
   * because there is no primary key to match on.
   */
  public static long insertOrUpdate(Realm realm, UserMsgList object, Map<RealmModel, Long> cache)
  {
    if ((object instanceof RealmObjectProxy))
    {
      RealmObjectProxy objectProxy = (RealmObjectProxy)object;
      if ((objectProxy.realmGet$proxyState().getRealm$realm() != null) && (objectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())))
        return objectProxy.realmGet$proxyState().getRow$realm().getIndex();
    }
    Table table = realm.getTable(UserMsgList.class);
    long tableNativePtr = table.getNativePtr();
    UserMsgListColumnInfo columnInfo = (UserMsgListColumnInfo)realm.getSchema().getColumnInfo(UserMsgList.class);
    long rowIndex = OsObject.createRow(table);
    cache.put(object, Long.valueOf(rowIndex));
    UserMsgListRealmProxyInterface objectSource = (UserMsgListRealmProxyInterface)object;
    String userId = objectSource.realmGet$userId();
    if (userId != null)
      Table.nativeSetString(tableNativePtr, columnInfo.userIdIndex, rowIndex, userId, false);
    else
      Table.nativeSetNull(tableNativePtr, columnInfo.userIdIndex, rowIndex, false);
    OsList msgDbOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.msgDbRealmListIndex);
    RealmList msgDbList = objectSource.realmGet$msgDbRealmList();
    // A list of equal length is overwritten slot by slot; otherwise the list is cleared and
    // rebuilt. Example: a new row's native list has 0 entries, so a 3-item source takes the
    // rebuild path and appends three links.
    if ((msgDbList != null) && (msgDbList.size() == msgDbOsList.size()))
    {
      int size = msgDbList.size();
      for (int i = 0; i < size; i++)
      {
        MsgDb msgDbItem = (MsgDb)msgDbList.get(i);
        Long cacheItemIndex = (Long)cache.get(msgDbItem);
        if (cacheItemIndex == null)
          cacheItemIndex = Long.valueOf(MsgDbRealmProxy.insertOrUpdate(realm, msgDbItem, cache));
        msgDbOsList.setRow(i, cacheItemIndex.longValue());
      }
    }
    else
    {
      msgDbOsList.removeAll();
      if (msgDbList != null)
      {
        Iterator msgDbIterator = msgDbList.iterator();
        while (msgDbIterator.hasNext())
        {
          MsgDb msgDbItem = (MsgDb)msgDbIterator.next();
          Long cacheItemIndex = (Long)cache.get(msgDbItem);
          if (cacheItemIndex == null)
            cacheItemIndex = Long.valueOf(MsgDbRealmProxy.insertOrUpdate(realm, msgDbItem, cache));
          msgDbOsList.addRow(cacheItemIndex.longValue());
        }
      }
    }
    return rowIndex;
  }

  /**
   * Batch form of insertOrUpdate, sharing one table and column-info lookup and skipping objects
   * already in the cache.
   */
  public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache)
  {
    Table table = realm.getTable(UserMsgList.class);
    long tableNativePtr = table.getNativePtr();
    UserMsgListColumnInfo columnInfo = (UserMsgListColumnInfo)realm.getSchema().getColumnInfo(UserMsgList.class);
    while (objects.hasNext())
    {
      UserMsgList object = (UserMsgList)objects.next();
      if (cache.containsKey(object))
        continue;
      if (((object instanceof RealmObjectProxy)) && (((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null) && (((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())))
      {
        cache.put(object, Long.valueOf(((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex()));
        continue;
      }
      long rowIndex = OsObject.createRow(table);
      cache.put(object, Long.valueOf(rowIndex));
      UserMsgListRealmProxyInterface objectSource = (UserMsgListRealmProxyInterface)object;
      String userId = objectSource.realmGet$userId();
      if (userId != null)
        Table.nativeSetString(tableNativePtr, columnInfo.userIdIndex, rowIndex, userId, false);
      else
        Table.nativeSetNull(tableNativePtr, columnInfo.userIdIndex, rowIndex, false);
      OsList msgDbOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.msgDbRealmListIndex);
      RealmList msgDbList = objectSource.realmGet$msgDbRealmList();
      if ((msgDbList != null) && (msgDbList.size() == msgDbOsList.size()))
      {
        int size = msgDbList.size();
        for (int i = 0; i < size; i++)
        {
          MsgDb msgDbItem = (MsgDb)msgDbList.get(i);
          Long cacheItemIndex = (Long)cache.get(msgDbItem);
          if (cacheItemIndex == null)
            cacheItemIndex = Long.valueOf(MsgDbRealmProxy.insertOrUpdate(realm, msgDbItem, cache));
          msgDbOsList.setRow(i, cacheItemIndex.longValue());
        }
        // Skips the rebuild below once the equal-length list has been overwritten in place.
        continue;
      }
      msgDbOsList.removeAll();
      if (msgDbList != null)
      {
        Iterator msgDbIterator = msgDbList.iterator();
        while (msgDbIterator.hasNext())
        {
          MsgDb msgDbItem = (MsgDb)msgDbIterator.next();
          Long cacheItemIndex = (Long)cache.get(msgDbItem);
          if (cacheItemIndex == null)
            cacheItemIndex = Long.valueOf(MsgDbRealmProxy.insertOrUpdate(realm, msgDbItem, cache));
          msgDbOsList.addRow(cacheItemIndex.longValue());
        }
      }
    }
  }

  public ProxyState<?> realmGet$proxyState()
  {
    return this.proxyState;
  }

  /**
   * Checks the Realm before use, then on the first call wraps the row's native link list; later
   * calls return that wrapper without re-reading the row.
   */
  public RealmList<MsgDb> realmGet$msgDbRealmList()
  {
    this.proxyState.getRealm$realm().checkIfValid();
    if (this.msgDbRealmListRealmList != null)
      return this.msgDbRealmListRealmList;
    OsList osList = this.proxyState.getRow$realm().getModelList(this.columnInfo.msgDbRealmListIndex);
    this.msgDbRealmListRealmList = new RealmList(MsgDb.class, osList, this.proxyState.getRealm$realm());
    return this.msgDbRealmListRealmList;
  }

  /**
   * Reads the string column of the backing row, which yields null when the stored value is null.
   */
  public String realmGet$userId()
  {
    this.proxyState.getRealm$realm().checkIfValid();
    return this.proxyState.getRow$realm().getString(this.columnInfo.userIdIndex);
  }

  /**
   * While the object is under construction, the value is ignored unless default values are
   * accepted and the field is not excluded. After the Realm check, an equal-length list is
   * overwritten slot by slot; otherwise the stored list is cleared and refilled, and a null value
   * simply leaves it empty.
   */
  public void realmSet$msgDbRealmList(RealmList<MsgDb> value)
  {
    if (this.proxyState.isUnderConstruction())
    {
      if (!this.proxyState.getAcceptDefaultValue$realm())
        return;
      if (this.proxyState.getExcludeFields$realm().contains("msgDbRealmList"))
        return;
      // unmanaged items are copied into the realm before being linked
      if ((value != null) && (!value.isManaged()))
      {
        Realm realm = (Realm)this.proxyState.getRealm$realm();
        RealmList original = new RealmList();
        Iterator iterator = value.iterator();
        while (iterator.hasNext())
        {
          MsgDb item = (MsgDb)iterator.next();
          // Null and already managed elements are kept as they are; only unmanaged ones are copied
          // in.
          if ((item != null) && (!RealmObject.isManaged(item)))
            original.add((MsgDb)realm.copyToRealm(item));
          else
            original.add(item);
        }
        value = original;
      }
    }
    this.proxyState.getRealm$realm().checkIfValid();
    OsList osList = this.proxyState.getRow$realm().getModelList(this.columnInfo.msgDbRealmListIndex);
    int size;
    // Example: with 2 stored links, a 2-item value replaces slots 0 and 1, while a 3-item value
    // clears the list and appends 3 links. Each element passes checkValidObject before its row
    // index is taken.
    if ((value != null) && (value.size() == osList.size()))
    {
      size = value.size();
      for (int i = 0; i < size; i++)
      {
        RealmModel linkedObject = (RealmModel)value.get(i);
        this.proxyState.checkValidObject(linkedObject);
        osList.setRow(i, ((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
      }
    }
    else
    {
      osList.removeAll();
      if (value == null)
        return;
      size = value.size();
      for (int i = 0; i < size; i++)
      {
        RealmModel linkedObject = (RealmModel)value.get(i);
        this.proxyState.checkValidObject(linkedObject);
        osList.addRow(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
      }
    }
  }

  /**
   * During construction the write goes through the table with the default flag set, and is dropped
   * when default values are not accepted. Afterwards it checks the Realm and sets or nulls the
   * row's column directly.
   */
  public void realmSet$userId(String value)
  {
    if (this.proxyState.isUnderConstruction())
    {
      if (!this.proxyState.getAcceptDefaultValue$realm())
        return;
      Row row = this.proxyState.getRow$realm();
      if (value == null)
      {
        row.getTable().setNull(this.columnInfo.userIdIndex, row.getIndex(), true);
        return;
      }
      row.getTable().setString(this.columnInfo.userIdIndex, row.getIndex(), value, true);
      return;
    }
    this.proxyState.getRealm$realm().checkIfValid();
    if (value == null)
    {
      this.proxyState.getRow$realm().setNull(this.columnInfo.userIdIndex);
      return;
    }
    this.proxyState.getRow$realm().setString(this.columnInfo.userIdIndex, value);
  }

  /**
   * Returns fixed text for an invalid object and shows only the list size. Example: "UserMsgList =
   * proxy[{userId:u1},{msgDbRealmList:RealmList<MsgDb>[3]}]".
   */
  public String toString()
  {
    if (!RealmObject.isValid(this))
      return "Invalid object";
    StringBuilder stringBuilder = new StringBuilder("UserMsgList = proxy[");
    stringBuilder.append("{userId:");
    stringBuilder.append(realmGet$userId() != null ? realmGet$userId() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{msgDbRealmList:");
    stringBuilder.append("RealmList<MsgDb>[").append(realmGet$msgDbRealmList().size()).append("]");
    stringBuilder.append("}");
    stringBuilder.append("]");
    return stringBuilder.toString();
  }

  /**
   * Only the first call has an effect. It copies the Realm, row, column info and construction
   * flags from the thread's current object context, which the caller must have set beforehand.
   */
  public void realm$injectObjectContext()
  {
    if (this.proxyState != null)
      return;
    BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext)BaseRealm.objectContext.get();
    this.columnInfo = ((UserMsgListColumnInfo)context.getColumnInfo());
    this.proxyState = new ProxyState(this);
    this.proxyState.setRealm$realm(context.getRealm());
    this.proxyState.setRow$realm(context.getRow());
    this.proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
    this.proxyState.setExcludeFields$realm(context.getExcludeFields());
  }

  /**
   * Hashes the same three things equals compares: Realm path, table name and row index. The long
   * row index is folded by XOR of its high and low 32 bits, so row 5 contributes 5.
   */
  public int hashCode()
  {
    String realmName = this.proxyState.getRealm$realm().getPath();
    String tableName = this.proxyState.getRow$realm().getTable().getName();
    long rowIndex = this.proxyState.getRow$realm().getIndex();
    int realmHash = 0;
    if (realmName != null)
      realmHash = realmName.hashCode();
    int result = 31 * (17 * 31 + realmHash);
    int tableHash = 0;
    if (tableName != null)
      tableHash = tableName.hashCode();
    return 31 * (result + tableHash) + (int)(rowIndex ^ rowIndex >>> 32);
  }

  /**
   * Two distinct proxy instances for the same row of the same Realm file are equal. The getClass
   * check means a plain UserMsgList never equals a proxy.
   */
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if ((o == null) || (getClass() != o.getClass()))
      return false;
    UserMsgListRealmProxy aUserMsgList = (UserMsgListRealmProxy)o;
    String path = this.proxyState.getRealm$realm().getPath();
    String otherPath = aUserMsgList.proxyState.getRealm$realm().getPath();
    if (path != null ? !path.equals(otherPath) : otherPath != null)
      return false;
    String tableName = this.proxyState.getRow$realm().getTable().getName();
    String otherTableName = aUserMsgList.proxyState.getRow$realm().getTable().getName();
    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null)
      return false;
    return this.proxyState.getRow$realm().getIndex() == aUserMsgList.proxyState.getRow$realm().getIndex();
  }

  /**
   * Native column indexes for the two UserMsgList fields, resolved by name against the schema.
   */
  static final class UserMsgListColumnInfo extends ColumnInfo
  {
    long msgDbRealmListIndex;
    long userIdIndex;

    /**
     * Copy constructor used by copy(boolean); the field copy runs after the base copy.
     */
    UserMsgListColumnInfo(ColumnInfo src, boolean mutable)
    {
      super(src, mutable);
      copy(src, this);
    }

    UserMsgListColumnInfo(OsSchemaInfo schemaInfo)
    {
      // The base is sized for two columns, matching the two addColumnDetails calls.
      super(2);
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("UserMsgList");
      this.userIdIndex = addColumnDetails("userId", objectSchemaInfo);
      this.msgDbRealmListIndex = addColumnDetails("msgDbRealmList", objectSchemaInfo);
    }

    protected final ColumnInfo copy(boolean mutable)
    {
      return new UserMsgListColumnInfo(this, mutable);
    }

    /**
     * Both arguments must be UserMsgListColumnInfo, or the casts throw ClassCastException.
     */
    protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst)
    {
      UserMsgListColumnInfo src = (UserMsgListColumnInfo)rawSrc;
      UserMsgListColumnInfo dst = (UserMsgListColumnInfo)rawDst;
      dst.userIdIndex = src.userIdIndex;
      dst.msgDbRealmListIndex = src.msgDbRealmListIndex;
    }
  }
}
