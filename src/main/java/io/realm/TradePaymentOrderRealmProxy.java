/*
 * Maps TradePaymentOrder objects onto rows of a Realm table named "TradePaymentOrder" with 39
 * persisted columns. TradePaymentOrderColumnInfo resolves each column's index from the schema
 * once. Every realmGet$/realmSet$ accessor on a managed proxy then reads or writes the bound Row
 * through those indices, using the Realm and Row held in ProxyState. Static helpers create rows
 * from a JSONObject or a JsonReader, copy unmanaged objects into a Realm, bulk-insert through
 * native table calls, and build detached copies back out. A proxy needs realm$injectObjectContext
 * to have run before any accessor, because every accessor dereferences proxyState and columnInfo
 * without a null check.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.dalbetia.rkserverapi.resp.TradePaymentOrder;

import io.realm.internal.ColumnInfo;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The proxy subclasses the model and implements its accessor interface. Code that holds a
 * TradePaymentOrder can therefore be handed a row-backed object, and every field access goes
 * through the overridden realmGet$/realmSet$ methods below instead of plain Java fields.
 */
public class TradePaymentOrderRealmProxy extends TradePaymentOrder
        implements RealmObjectProxy, TradePaymentOrderRealmProxyInterface {

    /**
     * Holds the column indices of the "TradePaymentOrder" table as resolved against one schema.
     * Accessors and the native insert helpers can then address cells by number instead of looking
     * a column up by name on every access.
     */
    static final class TradePaymentOrderColumnInfo extends ColumnInfo {
        /**
         * One index per persisted field. Each is filled either by the schema constructor or by
         * copy(src, dst). A field added here needs a matching addColumnDetails call and a copy
         * line. Otherwise its index stays at the Java default of 0, and accessors for it would
         * address column 0.
         */
        long idIndex;
        long versionIndex;
        long createTimeIndex;
        long modifierIndex;
        long creatorIndex;
        long modifyTimeIndex;
        long statusIndex;
        long productCodeIndex;
        long merchantOrderNoIndex;
        long orderAmountIndex;
        long orderFromIndex;
        long merchantNoIndex;
        long accountNoIndex;
        long orderTimeIndex;
        long orderDateIndex;
        long orderIpIndex;
        long orderRefererUrlIndex;
        long returnUrlIndex;
        long notifyUrlIndex;
        long cancelReasonIndex;
        long orderPeriodIndex;
        long expireTimeIndex;
        long payWayCodeIndex;
        long payWayNameIndex;
        long remarkIndex;
        long trxTypeIndex;
        long trxNoIndex;
        long payTypeCodeIndex;
        long payTypeNameIndex;
        long fundIntoTypeIndex;
        long isRefundIndex;
        long refundTimesIndex;
        long successRefundAmountIndex;
        long payChannelIdIndex;
        long orderIdIndex;
        long salesPromotionIdIndex;
        long settleRecordIdIndex;
        long productNameIndex;
        long merchantNoDescIndex;

        /**
         * Resolves every index from the live schema by property name. The names must match those
         * given to addPersistedProperty in createExpectedObjectSchemaInfo, because the lookup is
         * by name in the "TradePaymentOrder" object schema.
         */
        TradePaymentOrderColumnInfo(OsSchemaInfo schemaInfo) {
            // 39 is handed to the base class and equals both the number of index fields declared
            // above and the number of addColumnDetails calls below. Adding or removing a column
            // means changing this count too.
            super(39);
            // The key "TradePaymentOrder" is the same literal used by the schema builder and by
            // getSimpleClassName, so all three must change together or the lookup misses the
            // object schema.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("TradePaymentOrder");
            this.idIndex = addColumnDetails("id", objectSchemaInfo);
            this.versionIndex = addColumnDetails("version", objectSchemaInfo);
            this.createTimeIndex = addColumnDetails("createTime", objectSchemaInfo);
            this.modifierIndex = addColumnDetails("modifier", objectSchemaInfo);
            this.creatorIndex = addColumnDetails("creator", objectSchemaInfo);
            this.modifyTimeIndex = addColumnDetails("modifyTime", objectSchemaInfo);
            this.statusIndex = addColumnDetails("status", objectSchemaInfo);
            this.productCodeIndex = addColumnDetails("productCode", objectSchemaInfo);
            this.merchantOrderNoIndex = addColumnDetails("merchantOrderNo", objectSchemaInfo);
            this.orderAmountIndex = addColumnDetails("orderAmount", objectSchemaInfo);
            this.orderFromIndex = addColumnDetails("orderFrom", objectSchemaInfo);
            this.merchantNoIndex = addColumnDetails("merchantNo", objectSchemaInfo);
            this.accountNoIndex = addColumnDetails("accountNo", objectSchemaInfo);
            this.orderTimeIndex = addColumnDetails("orderTime", objectSchemaInfo);
            this.orderDateIndex = addColumnDetails("orderDate", objectSchemaInfo);
            this.orderIpIndex = addColumnDetails("orderIp", objectSchemaInfo);
            this.orderRefererUrlIndex = addColumnDetails("orderRefererUrl", objectSchemaInfo);
            this.returnUrlIndex = addColumnDetails("returnUrl", objectSchemaInfo);
            this.notifyUrlIndex = addColumnDetails("notifyUrl", objectSchemaInfo);
            this.cancelReasonIndex = addColumnDetails("cancelReason", objectSchemaInfo);
            this.orderPeriodIndex = addColumnDetails("orderPeriod", objectSchemaInfo);
            this.expireTimeIndex = addColumnDetails("expireTime", objectSchemaInfo);
            this.payWayCodeIndex = addColumnDetails("payWayCode", objectSchemaInfo);
            this.payWayNameIndex = addColumnDetails("payWayName", objectSchemaInfo);
            this.remarkIndex = addColumnDetails("remark", objectSchemaInfo);
            this.trxTypeIndex = addColumnDetails("trxType", objectSchemaInfo);
            this.trxNoIndex = addColumnDetails("trxNo", objectSchemaInfo);
            this.payTypeCodeIndex = addColumnDetails("payTypeCode", objectSchemaInfo);
            this.payTypeNameIndex = addColumnDetails("payTypeName", objectSchemaInfo);
            this.fundIntoTypeIndex = addColumnDetails("fundIntoType", objectSchemaInfo);
            this.isRefundIndex = addColumnDetails("isRefund", objectSchemaInfo);
            this.refundTimesIndex = addColumnDetails("refundTimes", objectSchemaInfo);
            this.successRefundAmountIndex = addColumnDetails("successRefundAmount", objectSchemaInfo);
            this.payChannelIdIndex = addColumnDetails("payChannelId", objectSchemaInfo);
            this.orderIdIndex = addColumnDetails("orderId", objectSchemaInfo);
            this.salesPromotionIdIndex = addColumnDetails("salesPromotionId", objectSchemaInfo);
            this.settleRecordIdIndex = addColumnDetails("settleRecordId", objectSchemaInfo);
            this.productNameIndex = addColumnDetails("productName", objectSchemaInfo);
            this.merchantNoDescIndex = addColumnDetails("merchantNoDesc", objectSchemaInfo);
        }

        /**
         * Copy constructor used by copy(boolean). It passes src and the mutable flag to the base
         * constructor, then fills the 39 index fields declared in this class, which the base class
         * does not know about.
         */
        TradePaymentOrderColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            // Without this call the new instance would carry what the base constructor set, but
            // every index field here would remain 0.
            copy(src, this);
        }

        /**
         * Returns a new instance rather than this, so a caller that receives a mutable copy can
         * change its indices without altering the original.
         */
        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new TradePaymentOrderColumnInfo(this, mutable);
        }

        /**
         * Copies each index from src to dst. Both arguments are cast to this class, so a
         * ColumnInfo of another model type throws ClassCastException. An index field missing from
         * this list would keep whatever value dst already had.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final TradePaymentOrderColumnInfo src = (TradePaymentOrderColumnInfo) rawSrc;
            final TradePaymentOrderColumnInfo dst = (TradePaymentOrderColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.versionIndex = src.versionIndex;
            dst.createTimeIndex = src.createTimeIndex;
            dst.modifierIndex = src.modifierIndex;
            dst.creatorIndex = src.creatorIndex;
            dst.modifyTimeIndex = src.modifyTimeIndex;
            dst.statusIndex = src.statusIndex;
            dst.productCodeIndex = src.productCodeIndex;
            dst.merchantOrderNoIndex = src.merchantOrderNoIndex;
            dst.orderAmountIndex = src.orderAmountIndex;
            dst.orderFromIndex = src.orderFromIndex;
            dst.merchantNoIndex = src.merchantNoIndex;
            dst.accountNoIndex = src.accountNoIndex;
            dst.orderTimeIndex = src.orderTimeIndex;
            dst.orderDateIndex = src.orderDateIndex;
            dst.orderIpIndex = src.orderIpIndex;
            dst.orderRefererUrlIndex = src.orderRefererUrlIndex;
            dst.returnUrlIndex = src.returnUrlIndex;
            dst.notifyUrlIndex = src.notifyUrlIndex;
            dst.cancelReasonIndex = src.cancelReasonIndex;
            dst.orderPeriodIndex = src.orderPeriodIndex;
            dst.expireTimeIndex = src.expireTimeIndex;
            dst.payWayCodeIndex = src.payWayCodeIndex;
            dst.payWayNameIndex = src.payWayNameIndex;
            dst.remarkIndex = src.remarkIndex;
            dst.trxTypeIndex = src.trxTypeIndex;
            dst.trxNoIndex = src.trxNoIndex;
            dst.payTypeCodeIndex = src.payTypeCodeIndex;
            dst.payTypeNameIndex = src.payTypeNameIndex;
            dst.fundIntoTypeIndex = src.fundIntoTypeIndex;
            dst.isRefundIndex = src.isRefundIndex;
            dst.refundTimesIndex = src.refundTimesIndex;
            dst.successRefundAmountIndex = src.successRefundAmountIndex;
            dst.payChannelIdIndex = src.payChannelIdIndex;
            dst.orderIdIndex = src.orderIdIndex;
            dst.salesPromotionIdIndex = src.salesPromotionIdIndex;
            dst.settleRecordIdIndex = src.settleRecordIdIndex;
            dst.productNameIndex = src.productNameIndex;
            dst.merchantNoDescIndex = src.merchantNoDescIndex;
        }
    }

    /**
     * Built once at class load by createExpectedObjectSchemaInfo and shared by every instance.
     * getExpectedObjectSchemaInfo returns this same object on each call.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();
    /**
     * This proxy's column indices. They are set only in realm$injectObjectContext from the
     * context's column info, and every accessor reads them without a null check.
     */
    private TradePaymentOrderColumnInfo columnInfo;
    /**
     * Binds this proxy to its Realm and Row. It is null until realm$injectObjectContext runs, and
     * that method uses null as its sign that injection has not yet happened.
     */
    private ProxyState<TradePaymentOrder> proxyState;
    /**
     * Names of the 39 persisted fields in schema order. The list is wrapped unmodifiable, so
     * getFieldNames callers cannot change the shared list.
     */
    private static final List<String> FIELD_NAMES;
    static {
        // Order matches the index fields and the schema builder. A name added here without a
        // matching schema property would be listed but have no column behind it.
        List<String> fieldNames = new ArrayList<>();
        fieldNames.add("id");
        fieldNames.add("version");
        fieldNames.add("createTime");
        fieldNames.add("modifier");
        fieldNames.add("creator");
        fieldNames.add("modifyTime");
        fieldNames.add("status");
        fieldNames.add("productCode");
        fieldNames.add("merchantOrderNo");
        fieldNames.add("orderAmount");
        fieldNames.add("orderFrom");
        fieldNames.add("merchantNo");
        fieldNames.add("accountNo");
        fieldNames.add("orderTime");
        fieldNames.add("orderDate");
        fieldNames.add("orderIp");
        fieldNames.add("orderRefererUrl");
        fieldNames.add("returnUrl");
        fieldNames.add("notifyUrl");
        fieldNames.add("cancelReason");
        fieldNames.add("orderPeriod");
        fieldNames.add("expireTime");
        fieldNames.add("payWayCode");
        fieldNames.add("payWayName");
        fieldNames.add("remark");
        fieldNames.add("trxType");
        fieldNames.add("trxNo");
        fieldNames.add("payTypeCode");
        fieldNames.add("payTypeName");
        fieldNames.add("fundIntoType");
        fieldNames.add("isRefund");
        fieldNames.add("refundTimes");
        fieldNames.add("successRefundAmount");
        fieldNames.add("payChannelId");
        fieldNames.add("orderId");
        fieldNames.add("salesPromotionId");
        fieldNames.add("settleRecordId");
        fieldNames.add("productName");
        fieldNames.add("merchantNoDesc");
        // The unmodifiable wrapper is the only reference kept, so the backing ArrayList cannot be
        // reached and changed afterwards.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Package-private, so only code in io.realm constructs proxies. Marking construction finished
     * switches every realmSet$ from the default-value path to the checked managed path. proxyState
     * must already be non-null when this body runs, or this call throws NullPointerException.
     */
    TradePaymentOrderRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Binds the proxy to the Realm, Row, column info, default-value flag and excluded fields held
     * in the thread-local BaseRealm.objectContext. That context must therefore be filled on the
     * calling thread before the proxy is created.
     */
    @Override
    public void realm$injectObjectContext() {
        // Makes injection idempotent: a second call keeps the first binding instead of rebinding
        // to whatever context the thread holds at that moment.
        if (this.proxyState != null) {
            return;
        }
        // objectContext is a ThreadLocal, so the values read here are the ones placed on the
        // current thread by the code creating this object.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // The cast assumes the context was filled for this model. A column info of another class
        // throws ClassCastException here.
        this.columnInfo = (TradePaymentOrderColumnInfo) context.getColumnInfo();
        // A new ProxyState per proxy. Its Realm and Row are set immediately below, before any
        // accessor can run.
        this.proxyState = new ProxyState<>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // Decides whether writes made while the proxy is under construction reach the row. When
        // false, every setter called in that window returns without writing.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        // Stores the context's excluded field names on the proxy state. None of the accessors in
        // this class consult them.
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Reads the id column through the bound Row after validating the Realm. The (long) cast
     * changes nothing, which is why the cast warning is suppressed.
     */
    @SuppressWarnings("cast")
    public long realmGet$id() {
        // Every getter validates first, so reading from a closed Realm, or from a thread other
        // than the one the Realm belongs to, fails before the row is touched.
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.idIndex);
    }

    /**
     * Writes the primitive id column. While the proxy is under construction, the write goes
     * through the Table with the default flag set, and only if default values are accepted. After
     * construction it validates the Realm and writes through the Row. There is no null branch
     * because a long cannot be null and the schema marks the column required.
     */
    public void realmSet$id(long value) {
        // True only until the constructor calls setConstructionFinished. Writes made in that
        // window follow the default-value rules.
        if (proxyState.isUnderConstruction()) {
            // With acceptDefaultValue false, the value is dropped, so the row keeps whatever
            // copy() or the JSON factory writes after construction.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            // Writes through the table using the row's index. The trailing true marks the value as
            // a default rather than an explicit assignment.
            row.getTable().setLong(columnInfo.idIndex, row.getIndex(), value, true);
            return;
        }
        // Managed path. Validation precedes the write, so a closed Realm throws instead of the
        // value being written.
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.idIndex, value);
    }

    /**
     * version is stored as a long in an INTEGER column and narrowed with (int). A stored value
     * outside the int range, such as 2147483648, would read back as -2147483648, because only the
     * low 32 bits survive the cast.
     */
    @SuppressWarnings("cast")
    public int realmGet$version() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.versionIndex);
    }

    /**
     * The int argument widens to long for setLong, so any int round-trips unchanged through
     * realmGet$version. It is gated by construction state the same way as realmSet$id.
     */
    public void realmSet$version(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.versionIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.versionIndex, value);
    }

    /**
     * Returns the nullable STRING cell. A null cell yields a null reference, which toString prints
     * as the text "null".
     */
    public String realmGet$createTime() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.createTimeIndex);
    }

    /**
     * Pattern shared by all 35 String setters. Under construction, it honours acceptDefaultValue
     * and writes through the Table with the default flag. Afterwards, it validates and writes
     * through the Row. A null argument goes to setNull instead of setString on both paths,
     * matching the schema, where this column is not required.
     */
    public void realmSet$createTime(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            // Null gets its own call and an early return, so setString is only ever handed
            // non-null values.
            if (value == null) {
                row.getTable().setNull(columnInfo.createTimeIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.createTimeIndex, row.getIndex(), value, true);
            return;
        }
        // Validation runs before the null test, so even a null assignment on a closed Realm
        // throws.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.createTimeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.createTimeIndex, value);
    }

    /**
     * Same read path as createTime, against modifierIndex. Nothing is cached, so each call reads
     * the row's current value.
     */
    public String realmGet$modifier() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.modifierIndex);
    }

    /**
     * Writes modifierIndex. Passing null clears the cell. Compare the bulk helpers: insert leaves
     * the cell alone for a null source value, while insertOrUpdate writes null explicitly.
     */
    public void realmSet$modifier(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.modifierIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.modifierIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.modifierIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.modifierIndex, value);
    }

    /**
     * Validates, then reads creatorIndex. On an invalid Realm, checkIfValid throws before any read
     * happens.
     */
    public String realmGet$creator() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.creatorIndex);
    }

    /**
     * A call made under construction is dropped when acceptDefaultValue is false, as for objects
     * created by copy(). copy() then sets creator from the source once construction has finished.
     */
    public void realmSet$creator(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.creatorIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.creatorIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.creatorIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.creatorIndex, value);
    }

    /**
     * Stored and returned as text. The code does no date parsing, so the value comes back exactly
     * as it was written.
     */
    public String realmGet$modifyTime() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.modifyTimeIndex);
    }

    /**
     * Accepts any string or null unchanged. No format check is applied before setString.
     */
    public void realmSet$modifyTime(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.modifyTimeIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.modifyTimeIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.modifyTimeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.modifyTimeIndex, value);
    }

    /**
     * Reads statusIndex as a String. Interpreting its values is left to callers.
     */
    public String realmGet$status() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.statusIndex);
    }

    /**
     * createOrUpdateUsingJsonObject calls this only when the JSON has a "status" key, so a missing
     * key leaves the cell as the new row was created.
     */
    public void realmSet$status(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.statusIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.statusIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.statusIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.statusIndex, value);
    }

    /**
     * Reads productCodeIndex through the bound Row. A cleared cell comes back as null, not as an
     * empty string.
     */
    public String realmGet$productCode() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.productCodeIndex);
    }

    /**
     * An empty string is stored as an empty string, distinct from null. Only a null reference
     * reaches the setNull branch.
     */
    public void realmSet$productCode(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.productCodeIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.productCodeIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.productCodeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.productCodeIndex, value);
    }

    /**
     * Plain pass-through of the stored text. The getter adds no trimming or defaulting.
     */
    public String realmGet$merchantOrderNo() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.merchantOrderNoIndex);
    }

    /**
     * copy() calls this after the target proxy is constructed, so that call always takes the
     * managed branch, with validation, rather than the default-value branch.
     */
    public void realmSet$merchantOrderNo(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.merchantOrderNoIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.merchantOrderNoIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.merchantOrderNoIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.merchantOrderNoIndex, value);
    }

    /**
     * Reads the DOUBLE column; the (double) cast changes nothing. Because the schema marks the
     * column required, the cell holds a number, never null.
     */
    public double realmGet$orderAmount() {
        proxyState.getRealm$realm().checkIfValid();
        return (double) proxyState.getRow$realm().getDouble(columnInfo.orderAmountIndex);
    }

    /**
     * Primitive double path with no null branch. Both JSON factories reject a JSON null for
     * orderAmount before this is reached. Example: realmSet$orderAmount(12.5) stores 12.5, and
     * realmGet$orderAmount then returns 12.5.
     */
    public void realmSet$orderAmount(double value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setDouble(columnInfo.orderAmountIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setDouble(columnInfo.orderAmountIndex, value);
    }

    /**
     * Reads orderFromIndex. The value is whatever text the last setter or bulk insert stored.
     */
    public String realmGet$orderFrom() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.orderFromIndex);
    }

    /**
     * Same two-branch write as the other String setters. Because the null check returns early, the
     * setString branch never sees null.
     */
    public void realmSet$orderFrom(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.orderFromIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.orderFromIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.orderFromIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.orderFromIndex, value);
    }

    /**
     * Validates the Realm, then reads merchantNoIndex from the Row bound at injection time.
     */
    public String realmGet$merchantNo() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.merchantNoIndex);
    }

    /**
     * Writes merchantNoIndex. This column is separate from merchantNoDesc; each has its own index
     * and setter, and neither writes the other.
     */
    public void realmSet$merchantNo(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.merchantNoIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.merchantNoIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.merchantNoIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.merchantNoIndex, value);
    }

    /**
     * Reads accountNoIndex. A wrong index from a stale column info would read a different column,
     * so columnInfo must match this Realm's schema.
     */
    public String realmGet$accountNo() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.accountNoIndex);
    }

    /**
     * Under construction with defaults accepted, the table-level write is used because the Row is
     * addressed by its index there. After construction the Row's own setter is used.
     */
    public void realmSet$accountNo(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.accountNoIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.accountNoIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.accountNoIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.accountNoIndex, value);
    }

    /**
     * Reads orderTimeIndex as text. No conversion to a time type happens in this class.
     */
    public String realmGet$orderTime() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.orderTimeIndex);
    }

    /**
     * The stream factory reaches the model's own setter rather than this one, because it fills a
     * plain unmanaged object. This body runs for managed proxies only.
     */
    public void realmSet$orderTime(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.orderTimeIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.orderTimeIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.orderTimeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.orderTimeIndex, value);
    }

    /**
     * Reads orderDateIndex. The value is kept as a separate string column from orderTime, and the
     * two are never combined here.
     */
    public String realmGet$orderDate() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.orderDateIndex);
    }

    /**
     * Writes orderDateIndex. A JSON null for "orderDate" arrives here as null and clears the cell.
     */
    public void realmSet$orderDate(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.orderDateIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.orderDateIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.orderDateIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.orderDateIndex, value);
    }

    /**
     * Reads orderIpIndex as plain text. No address parsing is done.
     */
    public String realmGet$orderIp() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.orderIpIndex);
    }

    /**
     * Stores the string as given. Validation of its contents, if any, belongs to callers.
     */
    public void realmSet$orderIp(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.orderIpIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.orderIpIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.orderIpIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.orderIpIndex, value);
    }

    /**
     * Reads orderRefererUrlIndex. The column name is spelled exactly as in the schema and
     * FIELD_NAMES, and all three must agree.
     */
    public String realmGet$orderRefererUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.orderRefererUrlIndex);
    }

    /**
     * Writes orderRefererUrlIndex. The property name used in JSON keys, the schema and toString is
     * "orderRefererUrl", so renaming needs edits in every place it appears.
     */
    public void realmSet$orderRefererUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.orderRefererUrlIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.orderRefererUrlIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.orderRefererUrlIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.orderRefererUrlIndex, value);
    }

    /**
     * Reads returnUrlIndex. Returns null when the cell was never set by insert, or was cleared.
     */
    public String realmGet$returnUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.returnUrlIndex);
    }

    /**
     * Standard nullable String write to returnUrlIndex, with the default-value gate during
     * construction.
     */
    public void realmSet$returnUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.returnUrlIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.returnUrlIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.returnUrlIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.returnUrlIndex, value);
    }

    /**
     * Reads notifyUrlIndex after checkIfValid.
     */
    public String realmGet$notifyUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.notifyUrlIndex);
    }

    /**
     * Writes notifyUrlIndex. When a JSONObject holds null for this key, the factory calls this
     * with null rather than skipping it.
     */
    public void realmSet$notifyUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.notifyUrlIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.notifyUrlIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.notifyUrlIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.notifyUrlIndex, value);
    }

    /**
     * Reads cancelReasonIndex. A cell that was never written reads as whatever the row was created
     * with, typically null for a nullable column.
     */
    public String realmGet$cancelReason() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.cancelReasonIndex);
    }

    /**
     * Writes cancelReasonIndex. Null clears the reason; any non-null string, including an empty
     * one, is stored as is.
     */
    public void realmSet$cancelReason(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.cancelReasonIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.cancelReasonIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.cancelReasonIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.cancelReasonIndex, value);
    }

    /**
     * Stored as STRING, so any numeric use of the value needs parsing by the caller.
     */
    public String realmGet$orderPeriod() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.orderPeriodIndex);
    }

    /**
     * Writes orderPeriodIndex as text. No range check is made here.
     */
    public void realmSet$orderPeriod(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.orderPeriodIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.orderPeriodIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.orderPeriodIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.orderPeriodIndex, value);
    }

    /**
     * Reads expireTimeIndex as text. Comparing or parsing it is up to callers.
     */
    public String realmGet$expireTime() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.expireTimeIndex);
    }

    /**
     * Writes expireTimeIndex. During construction without accepted defaults, the call is ignored
     * and the row keeps its current cell.
     */
    public void realmSet$expireTime(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.expireTimeIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.expireTimeIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.expireTimeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.expireTimeIndex, value);
    }

    /**
     * Reads payWayCodeIndex.
     */
    public String realmGet$payWayCode() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.payWayCodeIndex);
    }

    /**
     * Writes payWayCodeIndex. This column is independent of payWayName; setting one never touches
     * the other.
     */
    public void realmSet$payWayCode(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.payWayCodeIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.payWayCodeIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.payWayCodeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.payWayCodeIndex, value);
    }

    /**
     * Reads payWayNameIndex through the bound Row.
     */
    public String realmGet$payWayName() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.payWayNameIndex);
    }

    /**
     * Writes payWayNameIndex using the shared String-setter pattern.
     */
    public void realmSet$payWayName(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.payWayNameIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.payWayNameIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.payWayNameIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.payWayNameIndex, value);
    }

    /**
     * Reads remarkIndex. Free text is returned unchanged.
     */
    public String realmGet$remark() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.remarkIndex);
    }

    /**
     * Writes remarkIndex. Arbitrary text, including an empty string, is stored; only null takes
     * the setNull branch.
     */
    public void realmSet$remark(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.remarkIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.remarkIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.remarkIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.remarkIndex, value);
    }

    /**
     * Reads trxTypeIndex as a String.
     */
    public String realmGet$trxType() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.trxTypeIndex);
    }

    /**
     * Writes trxTypeIndex. Like every String field here, it is optional in JSON and may be null.
     */
    public void realmSet$trxType(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.trxTypeIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.trxTypeIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.trxTypeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.trxTypeIndex, value);
    }

    /**
     * Reads trxNoIndex.
     */
    public String realmGet$trxNo() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.trxNoIndex);
    }

    /**
     * Writes trxNoIndex. No uniqueness is enforced by this class, because the schema gives no
     * column a primary key or index.
     */
    public void realmSet$trxNo(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.trxNoIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.trxNoIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.trxNoIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.trxNoIndex, value);
    }

    /**
     * Reads payTypeCodeIndex.
     */
    public String realmGet$payTypeCode() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.payTypeCodeIndex);
    }

    /**
     * Writes payTypeCodeIndex. This column is kept separately from payTypeName.
     */
    public void realmSet$payTypeCode(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.payTypeCodeIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.payTypeCodeIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.payTypeCodeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.payTypeCodeIndex, value);
    }

    /**
     * Reads payTypeNameIndex after validating the Realm.
     */
    public String realmGet$payTypeName() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.payTypeNameIndex);
    }

    /**
     * Writes payTypeNameIndex with the same construction gate as the other setters.
     */
    public void realmSet$payTypeName(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.payTypeNameIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.payTypeNameIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.payTypeNameIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.payTypeNameIndex, value);
    }

    /**
     * Reads fundIntoTypeIndex as a String.
     */
    public String realmGet$fundIntoType() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.fundIntoTypeIndex);
    }

    /**
     * Writes fundIntoTypeIndex. Any string value is accepted unchanged.
     */
    public void realmSet$fundIntoType(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.fundIntoTypeIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.fundIntoTypeIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.fundIntoTypeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.fundIntoTypeIndex, value);
    }

    /**
     * Despite the name, the column is a nullable STRING, so callers get text or null, not a
     * boolean.
     */
    public String realmGet$isRefund() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.isRefundIndex);
    }

    /**
     * Stores text, so a caller that wants a flag must write and read a string. No boolean
     * conversion happens in this proxy.
     */
    public void realmSet$isRefund(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.isRefundIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.isRefundIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.isRefundIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.isRefundIndex, value);
    }

    /**
     * A nullable STRING column. Arithmetic on it requires callers to parse the text.
     */
    public String realmGet$refundTimes() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.refundTimesIndex);
    }

    /**
     * Writes refundTimesIndex as text. No numeric check is made before storing.
     */
    public void realmSet$refundTimes(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.refundTimesIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.refundTimesIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.refundTimesIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.refundTimesIndex, value);
    }

    /**
     * Unlike the DOUBLE orderAmount column, this value is kept as text or null.
     */
    public String realmGet$successRefundAmount() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.successRefundAmountIndex);
    }

    /**
     * Writes successRefundAmountIndex as a string. A value such as "10.00" keeps its trailing
     * zeros because no number conversion takes place.
     */
    public void realmSet$successRefundAmount(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.successRefundAmountIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.successRefundAmountIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.successRefundAmountIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.successRefundAmountIndex, value);
    }

    /**
     * Reads the INTEGER column and narrows it to int, as for version. A stored value above
     * Integer.MAX_VALUE would wrap.
     */
    @SuppressWarnings("cast")
    public int realmGet$payChannelId() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.payChannelIdIndex);
    }

    /**
     * Required int field with no null branch. Both JSON factories throw on a JSON null for
     * payChannelId before reaching here.
     */
    public void realmSet$payChannelId(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.payChannelIdIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.payChannelIdIndex, value);
    }

    /**
     * Reads orderIdIndex. This is a STRING column, separate from the long id column.
     */
    public String realmGet$orderId() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.orderIdIndex);
    }

    /**
     * Writes orderIdIndex. Unlike id, it accepts null.
     */
    public void realmSet$orderId(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.orderIdIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.orderIdIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.orderIdIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.orderIdIndex, value);
    }

    /**
     * Reads salesPromotionIdIndex as text.
     */
    public String realmGet$salesPromotionId() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.salesPromotionIdIndex);
    }

    /**
     * Writes salesPromotionIdIndex. Null clears it.
     */
    public void realmSet$salesPromotionId(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.salesPromotionIdIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.salesPromotionIdIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.salesPromotionIdIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.salesPromotionIdIndex, value);
    }

    /**
     * Reads settleRecordIdIndex as text.
     */
    public String realmGet$settleRecordId() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.settleRecordIdIndex);
    }

    /**
     * Writes settleRecordIdIndex with the shared nullable String logic.
     */
    public void realmSet$settleRecordId(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.settleRecordIdIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.settleRecordIdIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.settleRecordIdIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.settleRecordIdIndex, value);
    }

    /**
     * Reads productNameIndex.
     */
    public String realmGet$productName() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.productNameIndex);
    }

    /**
     * Writes productNameIndex. The stored value is independent of productCode.
     */
    public void realmSet$productName(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.productNameIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.productNameIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.productNameIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.productNameIndex, value);
    }

    /**
     * Reads merchantNoDescIndex, the last of the 39 columns in schema order.
     */
    public String realmGet$merchantNoDesc() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.merchantNoDescIndex);
    }

    /**
     * Writes merchantNoDescIndex. It is the last field handled by every copy, insert and JSON
     * routine, so a new field added after it must be appended in each of them.
     */
    public void realmSet$merchantNoDesc(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.merchantNoDescIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.merchantNoDescIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.merchantNoDescIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.merchantNoDescIndex, value);
    }

    /**
     * Describes the expected table: 39 persisted properties and 0 computed ones. Each
     * addPersistedProperty call gives a name and a type, then the primary-key, indexed and
     * required flags. No column is a primary key or indexed. Only id, version, orderAmount and
     * payChannelId are required, which is why the JSON factories reject null for exactly those
     * four.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("TradePaymentOrder", 39, 0);
        // The order of these calls matches FIELD_NAMES and the ColumnInfo constructor. The
        // ColumnInfo constructor finds its columns by these names.
        builder.addPersistedProperty("id", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("version", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("createTime", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("modifier", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("creator", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("modifyTime", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("status", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("productCode", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("merchantOrderNo", RealmFieldType.STRING, false, false, false);
        // DOUBLE and required, pairing with the primitive double accessors.
        builder.addPersistedProperty("orderAmount", RealmFieldType.DOUBLE, false, false, true);
        builder.addPersistedProperty("orderFrom", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("merchantNo", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("accountNo", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("orderTime", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("orderDate", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("orderIp", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("orderRefererUrl", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("returnUrl", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("notifyUrl", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("cancelReason", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("orderPeriod", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("expireTime", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("payWayCode", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("payWayName", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("remark", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("trxType", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("trxNo", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("payTypeCode", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("payTypeName", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("fundIntoType", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("isRefund", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("refundTimes", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("successRefundAmount", RealmFieldType.STRING, false, false, false);
        // INTEGER for an int field. The accessors narrow the stored long back to int.
        builder.addPersistedProperty("payChannelId", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("orderId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("salesPromotionId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("settleRecordId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("productName", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("merchantNoDesc", RealmFieldType.STRING, false, false, false);
        // Called once, from the static initializer of expectedObjectSchemaInfo.
        return builder.build();
    }

    /**
     * Returns the shared instance built at class load rather than building a new one.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Builds a fresh column info resolved against the given schema. Each call re-reads every
     * index.
     */
    public static TradePaymentOrderColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new TradePaymentOrderColumnInfo(schemaInfo);
    }

    /**
     * Returns the same unmodifiable list on every call.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Creates a new managed row first, then copies only the keys present in json through the
     * proxy's setters. Absent keys are not written. A JSON null clears a String field but throws
     * IllegalArgumentException for the four required fields. Each call adds a row; no existing
     * object is looked up. Example: {"id":7,"remark":null} sets id to 7, sets remark to null, and
     * leaves the other 37 columns as created.
     */
    public static TradePaymentOrder createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // An empty excluded-field list, so no property is marked as excluded for the new object.
        final List<String> excludeFields = Collections.<String> emptyList();
        // The true flag makes writes made while the proxy is under construction count as defaults.
        // The object returned is already a managed proxy, so the setters below take the managed
        // branch.
        TradePaymentOrder obj = realm.createObjectInternal(TradePaymentOrder.class, true, excludeFields);
        final TradePaymentOrderRealmProxyInterface objProxy = (TradePaymentOrderRealmProxyInterface) obj;
        // has() separates a missing key, which is skipped, from an explicit null, where isNull is
        // true. The same three-way split repeats for every field.
        if (json.has("id")) {
            if (json.isNull("id")) {
                // The row created above already exists when this throws. What happens to it is
                // decided by the caller's surrounding transaction.
                throw new IllegalArgumentException("Trying to set non-nullable field 'id' to null.");
            } else {
                // getLong throws JSONException when the value cannot be read as a long, and the
                // method declares that exception.
                objProxy.realmSet$id((long) json.getLong("id"));
            }
        }
        if (json.has("version")) {
            if (json.isNull("version")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'version' to null.");
            } else {
                objProxy.realmSet$version((int) json.getInt("version"));
            }
        }
        if (json.has("createTime")) {
            if (json.isNull("createTime")) {
                // An explicit JSON null for a nullable column becomes a null cell through the
                // setter's setNull branch.
                objProxy.realmSet$createTime(null);
            } else {
                objProxy.realmSet$createTime((String) json.getString("createTime"));
            }
        }
        if (json.has("modifier")) {
            if (json.isNull("modifier")) {
                objProxy.realmSet$modifier(null);
            } else {
                objProxy.realmSet$modifier((String) json.getString("modifier"));
            }
        }
        if (json.has("creator")) {
            if (json.isNull("creator")) {
                objProxy.realmSet$creator(null);
            } else {
                objProxy.realmSet$creator((String) json.getString("creator"));
            }
        }
        if (json.has("modifyTime")) {
            if (json.isNull("modifyTime")) {
                objProxy.realmSet$modifyTime(null);
            } else {
                objProxy.realmSet$modifyTime((String) json.getString("modifyTime"));
            }
        }
        if (json.has("status")) {
            if (json.isNull("status")) {
                objProxy.realmSet$status(null);
            } else {
                objProxy.realmSet$status((String) json.getString("status"));
            }
        }
        if (json.has("productCode")) {
            if (json.isNull("productCode")) {
                objProxy.realmSet$productCode(null);
            } else {
                objProxy.realmSet$productCode((String) json.getString("productCode"));
            }
        }
        if (json.has("merchantOrderNo")) {
            if (json.isNull("merchantOrderNo")) {
                objProxy.realmSet$merchantOrderNo(null);
            } else {
                objProxy.realmSet$merchantOrderNo((String) json.getString("merchantOrderNo"));
            }
        }
        if (json.has("orderAmount")) {
            if (json.isNull("orderAmount")) {
                // orderAmount is required, so a JSON null is rejected rather than stored.
                throw new IllegalArgumentException("Trying to set non-nullable field 'orderAmount' to null.");
            } else {
                // Example: "orderAmount": 99.9 stores 99.9 in the DOUBLE column.
                objProxy.realmSet$orderAmount((double) json.getDouble("orderAmount"));
            }
        }
        if (json.has("orderFrom")) {
            if (json.isNull("orderFrom")) {
                objProxy.realmSet$orderFrom(null);
            } else {
                objProxy.realmSet$orderFrom((String) json.getString("orderFrom"));
            }
        }
        if (json.has("merchantNo")) {
            if (json.isNull("merchantNo")) {
                objProxy.realmSet$merchantNo(null);
            } else {
                objProxy.realmSet$merchantNo((String) json.getString("merchantNo"));
            }
        }
        if (json.has("accountNo")) {
            if (json.isNull("accountNo")) {
                objProxy.realmSet$accountNo(null);
            } else {
                objProxy.realmSet$accountNo((String) json.getString("accountNo"));
            }
        }
        if (json.has("orderTime")) {
            if (json.isNull("orderTime")) {
                objProxy.realmSet$orderTime(null);
            } else {
                objProxy.realmSet$orderTime((String) json.getString("orderTime"));
            }
        }
        if (json.has("orderDate")) {
            if (json.isNull("orderDate")) {
                objProxy.realmSet$orderDate(null);
            } else {
                objProxy.realmSet$orderDate((String) json.getString("orderDate"));
            }
        }
        if (json.has("orderIp")) {
            if (json.isNull("orderIp")) {
                objProxy.realmSet$orderIp(null);
            } else {
                objProxy.realmSet$orderIp((String) json.getString("orderIp"));
            }
        }
        if (json.has("orderRefererUrl")) {
            if (json.isNull("orderRefererUrl")) {
                objProxy.realmSet$orderRefererUrl(null);
            } else {
                objProxy.realmSet$orderRefererUrl((String) json.getString("orderRefererUrl"));
            }
        }
        if (json.has("returnUrl")) {
            if (json.isNull("returnUrl")) {
                objProxy.realmSet$returnUrl(null);
            } else {
                objProxy.realmSet$returnUrl((String) json.getString("returnUrl"));
            }
        }
        if (json.has("notifyUrl")) {
            if (json.isNull("notifyUrl")) {
                objProxy.realmSet$notifyUrl(null);
            } else {
                objProxy.realmSet$notifyUrl((String) json.getString("notifyUrl"));
            }
        }
        if (json.has("cancelReason")) {
            if (json.isNull("cancelReason")) {
                objProxy.realmSet$cancelReason(null);
            } else {
                objProxy.realmSet$cancelReason((String) json.getString("cancelReason"));
            }
        }
        if (json.has("orderPeriod")) {
            if (json.isNull("orderPeriod")) {
                objProxy.realmSet$orderPeriod(null);
            } else {
                objProxy.realmSet$orderPeriod((String) json.getString("orderPeriod"));
            }
        }
        if (json.has("expireTime")) {
            if (json.isNull("expireTime")) {
                objProxy.realmSet$expireTime(null);
            } else {
                objProxy.realmSet$expireTime((String) json.getString("expireTime"));
            }
        }
        if (json.has("payWayCode")) {
            if (json.isNull("payWayCode")) {
                objProxy.realmSet$payWayCode(null);
            } else {
                objProxy.realmSet$payWayCode((String) json.getString("payWayCode"));
            }
        }
        if (json.has("payWayName")) {
            if (json.isNull("payWayName")) {
                objProxy.realmSet$payWayName(null);
            } else {
                objProxy.realmSet$payWayName((String) json.getString("payWayName"));
            }
        }
        if (json.has("remark")) {
            if (json.isNull("remark")) {
                objProxy.realmSet$remark(null);
            } else {
                objProxy.realmSet$remark((String) json.getString("remark"));
            }
        }
        if (json.has("trxType")) {
            if (json.isNull("trxType")) {
                objProxy.realmSet$trxType(null);
            } else {
                objProxy.realmSet$trxType((String) json.getString("trxType"));
            }
        }
        if (json.has("trxNo")) {
            if (json.isNull("trxNo")) {
                objProxy.realmSet$trxNo(null);
            } else {
                objProxy.realmSet$trxNo((String) json.getString("trxNo"));
            }
        }
        if (json.has("payTypeCode")) {
            if (json.isNull("payTypeCode")) {
                objProxy.realmSet$payTypeCode(null);
            } else {
                objProxy.realmSet$payTypeCode((String) json.getString("payTypeCode"));
            }
        }
        if (json.has("payTypeName")) {
            if (json.isNull("payTypeName")) {
                objProxy.realmSet$payTypeName(null);
            } else {
                objProxy.realmSet$payTypeName((String) json.getString("payTypeName"));
            }
        }
        if (json.has("fundIntoType")) {
            if (json.isNull("fundIntoType")) {
                objProxy.realmSet$fundIntoType(null);
            } else {
                objProxy.realmSet$fundIntoType((String) json.getString("fundIntoType"));
            }
        }
        if (json.has("isRefund")) {
            if (json.isNull("isRefund")) {
                objProxy.realmSet$isRefund(null);
            } else {
                objProxy.realmSet$isRefund((String) json.getString("isRefund"));
            }
        }
        if (json.has("refundTimes")) {
            if (json.isNull("refundTimes")) {
                objProxy.realmSet$refundTimes(null);
            } else {
                objProxy.realmSet$refundTimes((String) json.getString("refundTimes"));
            }
        }
        if (json.has("successRefundAmount")) {
            if (json.isNull("successRefundAmount")) {
                objProxy.realmSet$successRefundAmount(null);
            } else {
                objProxy.realmSet$successRefundAmount((String) json.getString("successRefundAmount"));
            }
        }
        if (json.has("payChannelId")) {
            if (json.isNull("payChannelId")) {
                // A null here throws after all earlier fields have already been written to the
                // row.
                throw new IllegalArgumentException("Trying to set non-nullable field 'payChannelId' to null.");
            } else {
                objProxy.realmSet$payChannelId((int) json.getInt("payChannelId"));
            }
        }
        if (json.has("orderId")) {
            if (json.isNull("orderId")) {
                objProxy.realmSet$orderId(null);
            } else {
                objProxy.realmSet$orderId((String) json.getString("orderId"));
            }
        }
        if (json.has("salesPromotionId")) {
            if (json.isNull("salesPromotionId")) {
                objProxy.realmSet$salesPromotionId(null);
            } else {
                objProxy.realmSet$salesPromotionId((String) json.getString("salesPromotionId"));
            }
        }
        if (json.has("settleRecordId")) {
            if (json.isNull("settleRecordId")) {
                objProxy.realmSet$settleRecordId(null);
            } else {
                objProxy.realmSet$settleRecordId((String) json.getString("settleRecordId"));
            }
        }
        if (json.has("productName")) {
            if (json.isNull("productName")) {
                objProxy.realmSet$productName(null);
            } else {
                objProxy.realmSet$productName((String) json.getString("productName"));
            }
        }
        if (json.has("merchantNoDesc")) {
            if (json.isNull("merchantNoDesc")) {
                objProxy.realmSet$merchantNoDesc(null);
            } else {
                objProxy.realmSet$merchantNoDesc((String) json.getString("merchantNoDesc"));
            }
        }
        // Returns the managed object itself, not a detached copy.
        return obj;
    }

    /**
     * Reads one JSON object token by token into a new unmanaged TradePaymentOrder, then passes it
     * to realm.copyToRealm, so the caller receives the managed result, not obj. Unlike the
     * JSONObject variant, fields are applied in stream order, unknown names are skipped, and the
     * Realm is not touched until the whole object has been read. The TargetApi annotation reflects
     * android.util.JsonReader, which first appeared in API level 11.
     */
    @TargetApi(11)
    public static TradePaymentOrder createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // obj is a plain model instance. The realmSet$ calls below therefore run
        // TradePaymentOrder's own implementations through the interface cast, not this proxy's
        // row-backed ones.
        TradePaymentOrder obj = new TradePaymentOrder();
        final TradePaymentOrderRealmProxyInterface objProxy = (TradePaymentOrderRealmProxyInterface) obj;
        // The reader must be positioned at the start of an object, or beginObject throws. The
        // matching endObject below consumes the closing brace.
        reader.beginObject();
        while (reader.hasNext()) {
            // Each name is matched against the known fields in an if-else chain. A key repeated in
            // the stream simply overwrites the earlier value on obj.
            String name = reader.nextName();
            if (false) {
            } else if (name.equals("id")) {
                // peek() inspects the next token without consuming it, so the null branch must
                // call skipValue to move past it.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // Throws before the object is complete, so nothing from this input is copied
                    // into the Realm.
                    throw new IllegalArgumentException("Trying to set non-nullable field 'id' to null.");
                } else {
                    objProxy.realmSet$id((long) reader.nextLong());
                }
            } else if (name.equals("version")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'version' to null.");
                } else {
                    // nextInt throws when the number does not fit an int, for example 3000000000.
                    objProxy.realmSet$version((int) reader.nextInt());
                }
            } else if (name.equals("createTime")) {
                if (reader.peek() != JsonToken.NULL) {
                    // JsonReader's nextString also accepts a number token and returns its text, so
                    // "createTime": 5 would be stored as "5".
                    objProxy.realmSet$createTime((String) reader.nextString());
                } else {
                    // Consumes the null token before storing null, keeping the reader aligned for
                    // the next name.
                    reader.skipValue();
                    objProxy.realmSet$createTime(null);
                }
            } else if (name.equals("modifier")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$modifier((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$modifier(null);
                }
            } else if (name.equals("creator")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$creator((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$creator(null);
                }
            } else if (name.equals("modifyTime")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$modifyTime((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$modifyTime(null);
                }
            } else if (name.equals("status")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$status((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$status(null);
                }
            } else if (name.equals("productCode")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$productCode((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$productCode(null);
                }
            } else if (name.equals("merchantOrderNo")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$merchantOrderNo((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$merchantOrderNo(null);
                }
            } else if (name.equals("orderAmount")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // A required field, so a JSON null ends the parse with
                    // IllegalArgumentException instead of storing a value.
                    throw new IllegalArgumentException("Trying to set non-nullable field 'orderAmount' to null.");
                } else {
                    // Example: 12.50 in the stream stores 12.5, since the value is read as a
                    // double.
                    objProxy.realmSet$orderAmount((double) reader.nextDouble());
                }
            } else if (name.equals("orderFrom")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$orderFrom((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$orderFrom(null);
                }
            } else if (name.equals("merchantNo")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$merchantNo((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$merchantNo(null);
                }
            } else if (name.equals("accountNo")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$accountNo((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$accountNo(null);
                }
            } else if (name.equals("orderTime")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$orderTime((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$orderTime(null);
                }
            } else if (name.equals("orderDate")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$orderDate((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$orderDate(null);
                }
            } else if (name.equals("orderIp")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$orderIp((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$orderIp(null);
                }
            } else if (name.equals("orderRefererUrl")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$orderRefererUrl((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$orderRefererUrl(null);
                }
            } else if (name.equals("returnUrl")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$returnUrl((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$returnUrl(null);
                }
            } else if (name.equals("notifyUrl")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$notifyUrl((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$notifyUrl(null);
                }
            } else if (name.equals("cancelReason")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$cancelReason((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$cancelReason(null);
                }
            } else if (name.equals("orderPeriod")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$orderPeriod((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$orderPeriod(null);
                }
            } else if (name.equals("expireTime")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$expireTime((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$expireTime(null);
                }
            } else if (name.equals("payWayCode")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$payWayCode((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$payWayCode(null);
                }
            } else if (name.equals("payWayName")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$payWayName((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$payWayName(null);
                }
            } else if (name.equals("remark")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$remark((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$remark(null);
                }
            } else if (name.equals("trxType")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$trxType((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$trxType(null);
                }
            } else if (name.equals("trxNo")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$trxNo((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$trxNo(null);
                }
            } else if (name.equals("payTypeCode")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$payTypeCode((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$payTypeCode(null);
                }
            } else if (name.equals("payTypeName")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$payTypeName((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$payTypeName(null);
                }
            } else if (name.equals("fundIntoType")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$fundIntoType((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$fundIntoType(null);
                }
            } else if (name.equals("isRefund")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$isRefund((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$isRefund(null);
                }
            } else if (name.equals("refundTimes")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$refundTimes((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$refundTimes(null);
                }
            } else if (name.equals("successRefundAmount")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$successRefundAmount((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$successRefundAmount(null);
                }
            } else if (name.equals("payChannelId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // The last required field in the chain. A null here aborts even if every other
                    // field was valid.
                    throw new IllegalArgumentException("Trying to set non-nullable field 'payChannelId' to null.");
                } else {
                    objProxy.realmSet$payChannelId((int) reader.nextInt());
                }
            } else if (name.equals("orderId")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$orderId((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$orderId(null);
                }
            } else if (name.equals("salesPromotionId")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$salesPromotionId((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$salesPromotionId(null);
                }
            } else if (name.equals("settleRecordId")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$settleRecordId((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$settleRecordId(null);
                }
            } else if (name.equals("productName")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$productName((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$productName(null);
                }
            } else if (name.equals("merchantNoDesc")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$merchantNoDesc((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$merchantNoDesc(null);
                }
            } else {
                // Unknown keys are skipped together with their whole value, including nested
                // objects or arrays, so parsing continues at the next name.
                reader.skipValue();
            }
        }
        reader.endObject();
        // Only at this point does the parsed object enter the Realm, as a new managed copy.
        return realm.copyToRealm(obj);
    }

    /**
     * Returns an object that is already managed in a Realm with the same path, unchanged. Rejects
     * objects managed on another thread. Otherwise checks the cache, so an object already copied
     * in this operation maps to the same managed instance, and falls back to copy.
     */
    public static TradePaymentOrder copyOrUpdate(Realm realm, TradePaymentOrder object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
            // Only managed proxies carry a Realm. Unmanaged objects, and proxies with no Realm
            // set, skip straight to the cache check.
            if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = realmObjectProxy.realmGet$proxyState().getRealm$realm();
                // The thread check precedes the path check, so an object from the same file but
                // another thread still throws.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // The same path means the same Realm file, so no copy is needed. An object managed
                // in a different file falls through and is copied.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // cache maps source objects to managed copies made earlier in the same operation. A hit
        // returns that copy without writing anything.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (TradePaymentOrder) cachedRealmObject;
        }
        return copy(realm, object, update, cache);
    }

    /**
     * Creates a new managed row, registers it in cache before filling it, then copies the 39
     * fields through getter/setter pairs from the source. A second call with the same source and
     * cache returns the first copy instead of adding another row.
     */
    public static TradePaymentOrder copy(Realm realm, TradePaymentOrder newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        RealmObjectProxy realmObjectProxy = cache.get(newObject);
        if (realmObjectProxy != null) {
            return (TradePaymentOrder) realmObjectProxy;
        }
        // The false flag drops setter calls made while the new proxy is under construction, so
        // only the values copied below end up in the row.
        TradePaymentOrder realmObject = realm.createObjectInternal(TradePaymentOrder.class, false, Collections.<String>emptyList());
        // Registering before the field copy means any lookup for newObject during the copy already
        // finds the new object.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        TradePaymentOrderRealmProxyInterface realmObjectSource = (TradePaymentOrderRealmProxyInterface) newObject;
        TradePaymentOrderRealmProxyInterface realmObjectCopy = (TradePaymentOrderRealmProxyInterface) realmObject;
        // Reads go through the source's own realmGet$ methods, so the source may be managed or
        // unmanaged.
        realmObjectCopy.realmSet$id(realmObjectSource.realmGet$id());
        realmObjectCopy.realmSet$version(realmObjectSource.realmGet$version());
        realmObjectCopy.realmSet$createTime(realmObjectSource.realmGet$createTime());
        realmObjectCopy.realmSet$modifier(realmObjectSource.realmGet$modifier());
        realmObjectCopy.realmSet$creator(realmObjectSource.realmGet$creator());
        realmObjectCopy.realmSet$modifyTime(realmObjectSource.realmGet$modifyTime());
        realmObjectCopy.realmSet$status(realmObjectSource.realmGet$status());
        realmObjectCopy.realmSet$productCode(realmObjectSource.realmGet$productCode());
        realmObjectCopy.realmSet$merchantOrderNo(realmObjectSource.realmGet$merchantOrderNo());
        realmObjectCopy.realmSet$orderAmount(realmObjectSource.realmGet$orderAmount());
        realmObjectCopy.realmSet$orderFrom(realmObjectSource.realmGet$orderFrom());
        realmObjectCopy.realmSet$merchantNo(realmObjectSource.realmGet$merchantNo());
        realmObjectCopy.realmSet$accountNo(realmObjectSource.realmGet$accountNo());
        realmObjectCopy.realmSet$orderTime(realmObjectSource.realmGet$orderTime());
        realmObjectCopy.realmSet$orderDate(realmObjectSource.realmGet$orderDate());
        realmObjectCopy.realmSet$orderIp(realmObjectSource.realmGet$orderIp());
        realmObjectCopy.realmSet$orderRefererUrl(realmObjectSource.realmGet$orderRefererUrl());
        realmObjectCopy.realmSet$returnUrl(realmObjectSource.realmGet$returnUrl());
        realmObjectCopy.realmSet$notifyUrl(realmObjectSource.realmGet$notifyUrl());
        realmObjectCopy.realmSet$cancelReason(realmObjectSource.realmGet$cancelReason());
        realmObjectCopy.realmSet$orderPeriod(realmObjectSource.realmGet$orderPeriod());
        realmObjectCopy.realmSet$expireTime(realmObjectSource.realmGet$expireTime());
        realmObjectCopy.realmSet$payWayCode(realmObjectSource.realmGet$payWayCode());
        realmObjectCopy.realmSet$payWayName(realmObjectSource.realmGet$payWayName());
        realmObjectCopy.realmSet$remark(realmObjectSource.realmGet$remark());
        realmObjectCopy.realmSet$trxType(realmObjectSource.realmGet$trxType());
        realmObjectCopy.realmSet$trxNo(realmObjectSource.realmGet$trxNo());
        realmObjectCopy.realmSet$payTypeCode(realmObjectSource.realmGet$payTypeCode());
        realmObjectCopy.realmSet$payTypeName(realmObjectSource.realmGet$payTypeName());
        realmObjectCopy.realmSet$fundIntoType(realmObjectSource.realmGet$fundIntoType());
        realmObjectCopy.realmSet$isRefund(realmObjectSource.realmGet$isRefund());
        realmObjectCopy.realmSet$refundTimes(realmObjectSource.realmGet$refundTimes());
        realmObjectCopy.realmSet$successRefundAmount(realmObjectSource.realmGet$successRefundAmount());
        realmObjectCopy.realmSet$payChannelId(realmObjectSource.realmGet$payChannelId());
        realmObjectCopy.realmSet$orderId(realmObjectSource.realmGet$orderId());
        realmObjectCopy.realmSet$salesPromotionId(realmObjectSource.realmGet$salesPromotionId());
        realmObjectCopy.realmSet$settleRecordId(realmObjectSource.realmGet$settleRecordId());
        realmObjectCopy.realmSet$productName(realmObjectSource.realmGet$productName());
        realmObjectCopy.realmSet$merchantNoDesc(realmObjectSource.realmGet$merchantNoDesc());
        return realmObject;
    }

    /**
     * Writes one object straight into the table through native setters, without creating a proxy,
     * and returns the row index. A managed object already in this Realm's file is not duplicated;
     * its existing row index is returned. Null Strings are skipped rather than written, so those
     * cells keep the value the new row was created with. The required primitives are always
     * written.
     */
    public static long insert(Realm realm, TradePaymentOrder object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
            // Compares by file path only. The thread is not checked here, unlike copyOrUpdate.
            if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null && realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return realmObjectProxy.realmGet$proxyState().getRow$realm().getIndex();
            }
        }
        // Table and column info are looked up on each call. The iterator overload looks them up
        // once for a whole batch.
        Table table = realm.getTable(TradePaymentOrder.class);
        long tableNativePtr = table.getNativePtr();
        TradePaymentOrderColumnInfo columnInfo = (TradePaymentOrderColumnInfo) realm.getSchema().getColumnInfo(TradePaymentOrder.class);
        // OsObject.createRow adds a new row, and its index addresses every native write that
        // follows.
        long rowIndex = OsObject.createRow(table);
        // Recorded before the fields are written. The iterator overloads check this map to skip
        // objects already inserted.
        cache.put(object, rowIndex);
        // The trailing false is the default-value flag, so these writes count as explicit values.
        Table.nativeSetLong(tableNativePtr, columnInfo.idIndex, rowIndex, ((TradePaymentOrderRealmProxyInterface)object).realmGet$id(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.versionIndex, rowIndex, ((TradePaymentOrderRealmProxyInterface)object).realmGet$version(), false);
        String realmGet$createTime = ((TradePaymentOrderRealmProxyInterface)object).realmGet$createTime();
        // A null value is not written here, whereas insertOrUpdate calls nativeSetNull in the same
        // place.
        if (realmGet$createTime != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.createTimeIndex, rowIndex, realmGet$createTime, false);
        }
        String realmGet$modifier = ((TradePaymentOrderRealmProxyInterface)object).realmGet$modifier();
        if (realmGet$modifier != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.modifierIndex, rowIndex, realmGet$modifier, false);
        }
        String realmGet$creator = ((TradePaymentOrderRealmProxyInterface)object).realmGet$creator();
        if (realmGet$creator != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.creatorIndex, rowIndex, realmGet$creator, false);
        }
        String realmGet$modifyTime = ((TradePaymentOrderRealmProxyInterface)object).realmGet$modifyTime();
        if (realmGet$modifyTime != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.modifyTimeIndex, rowIndex, realmGet$modifyTime, false);
        }
        String realmGet$status = ((TradePaymentOrderRealmProxyInterface)object).realmGet$status();
        if (realmGet$status != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.statusIndex, rowIndex, realmGet$status, false);
        }
        String realmGet$productCode = ((TradePaymentOrderRealmProxyInterface)object).realmGet$productCode();
        if (realmGet$productCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.productCodeIndex, rowIndex, realmGet$productCode, false);
        }
        String realmGet$merchantOrderNo = ((TradePaymentOrderRealmProxyInterface)object).realmGet$merchantOrderNo();
        if (realmGet$merchantOrderNo != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.merchantOrderNoIndex, rowIndex, realmGet$merchantOrderNo, false);
        }
        // Primitive fields have no null check. A source orderAmount of 0.0 is written as 0.0.
        Table.nativeSetDouble(tableNativePtr, columnInfo.orderAmountIndex, rowIndex, ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderAmount(), false);
        String realmGet$orderFrom = ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderFrom();
        if (realmGet$orderFrom != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.orderFromIndex, rowIndex, realmGet$orderFrom, false);
        }
        String realmGet$merchantNo = ((TradePaymentOrderRealmProxyInterface)object).realmGet$merchantNo();
        if (realmGet$merchantNo != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.merchantNoIndex, rowIndex, realmGet$merchantNo, false);
        }
        String realmGet$accountNo = ((TradePaymentOrderRealmProxyInterface)object).realmGet$accountNo();
        if (realmGet$accountNo != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.accountNoIndex, rowIndex, realmGet$accountNo, false);
        }
        String realmGet$orderTime = ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderTime();
        if (realmGet$orderTime != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.orderTimeIndex, rowIndex, realmGet$orderTime, false);
        }
        String realmGet$orderDate = ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderDate();
        if (realmGet$orderDate != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.orderDateIndex, rowIndex, realmGet$orderDate, false);
        }
        String realmGet$orderIp = ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderIp();
        if (realmGet$orderIp != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.orderIpIndex, rowIndex, realmGet$orderIp, false);
        }
        String realmGet$orderRefererUrl = ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderRefererUrl();
        if (realmGet$orderRefererUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.orderRefererUrlIndex, rowIndex, realmGet$orderRefererUrl, false);
        }
        String realmGet$returnUrl = ((TradePaymentOrderRealmProxyInterface)object).realmGet$returnUrl();
        if (realmGet$returnUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.returnUrlIndex, rowIndex, realmGet$returnUrl, false);
        }
        String realmGet$notifyUrl = ((TradePaymentOrderRealmProxyInterface)object).realmGet$notifyUrl();
        if (realmGet$notifyUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.notifyUrlIndex, rowIndex, realmGet$notifyUrl, false);
        }
        String realmGet$cancelReason = ((TradePaymentOrderRealmProxyInterface)object).realmGet$cancelReason();
        if (realmGet$cancelReason != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.cancelReasonIndex, rowIndex, realmGet$cancelReason, false);
        }
        String realmGet$orderPeriod = ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderPeriod();
        if (realmGet$orderPeriod != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.orderPeriodIndex, rowIndex, realmGet$orderPeriod, false);
        }
        String realmGet$expireTime = ((TradePaymentOrderRealmProxyInterface)object).realmGet$expireTime();
        if (realmGet$expireTime != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.expireTimeIndex, rowIndex, realmGet$expireTime, false);
        }
        String realmGet$payWayCode = ((TradePaymentOrderRealmProxyInterface)object).realmGet$payWayCode();
        if (realmGet$payWayCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.payWayCodeIndex, rowIndex, realmGet$payWayCode, false);
        }
        String realmGet$payWayName = ((TradePaymentOrderRealmProxyInterface)object).realmGet$payWayName();
        if (realmGet$payWayName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.payWayNameIndex, rowIndex, realmGet$payWayName, false);
        }
        String realmGet$remark = ((TradePaymentOrderRealmProxyInterface)object).realmGet$remark();
        if (realmGet$remark != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.remarkIndex, rowIndex, realmGet$remark, false);
        }
        String realmGet$trxType = ((TradePaymentOrderRealmProxyInterface)object).realmGet$trxType();
        if (realmGet$trxType != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.trxTypeIndex, rowIndex, realmGet$trxType, false);
        }
        String realmGet$trxNo = ((TradePaymentOrderRealmProxyInterface)object).realmGet$trxNo();
        if (realmGet$trxNo != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.trxNoIndex, rowIndex, realmGet$trxNo, false);
        }
        String realmGet$payTypeCode = ((TradePaymentOrderRealmProxyInterface)object).realmGet$payTypeCode();
        if (realmGet$payTypeCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.payTypeCodeIndex, rowIndex, realmGet$payTypeCode, false);
        }
        String realmGet$payTypeName = ((TradePaymentOrderRealmProxyInterface)object).realmGet$payTypeName();
        if (realmGet$payTypeName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.payTypeNameIndex, rowIndex, realmGet$payTypeName, false);
        }
        String realmGet$fundIntoType = ((TradePaymentOrderRealmProxyInterface)object).realmGet$fundIntoType();
        if (realmGet$fundIntoType != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.fundIntoTypeIndex, rowIndex, realmGet$fundIntoType, false);
        }
        String realmGet$isRefund = ((TradePaymentOrderRealmProxyInterface)object).realmGet$isRefund();
        if (realmGet$isRefund != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.isRefundIndex, rowIndex, realmGet$isRefund, false);
        }
        String realmGet$refundTimes = ((TradePaymentOrderRealmProxyInterface)object).realmGet$refundTimes();
        if (realmGet$refundTimes != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.refundTimesIndex, rowIndex, realmGet$refundTimes, false);
        }
        String realmGet$successRefundAmount = ((TradePaymentOrderRealmProxyInterface)object).realmGet$successRefundAmount();
        if (realmGet$successRefundAmount != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.successRefundAmountIndex, rowIndex, realmGet$successRefundAmount, false);
        }
        // payChannelId widens from int to long for nativeSetLong, so negative values keep their
        // sign.
        Table.nativeSetLong(tableNativePtr, columnInfo.payChannelIdIndex, rowIndex, ((TradePaymentOrderRealmProxyInterface)object).realmGet$payChannelId(), false);
        String realmGet$orderId = ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderId();
        if (realmGet$orderId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.orderIdIndex, rowIndex, realmGet$orderId, false);
        }
        String realmGet$salesPromotionId = ((TradePaymentOrderRealmProxyInterface)object).realmGet$salesPromotionId();
        if (realmGet$salesPromotionId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.salesPromotionIdIndex, rowIndex, realmGet$salesPromotionId, false);
        }
        String realmGet$settleRecordId = ((TradePaymentOrderRealmProxyInterface)object).realmGet$settleRecordId();
        if (realmGet$settleRecordId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.settleRecordIdIndex, rowIndex, realmGet$settleRecordId, false);
        }
        String realmGet$productName = ((TradePaymentOrderRealmProxyInterface)object).realmGet$productName();
        if (realmGet$productName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.productNameIndex, rowIndex, realmGet$productName, false);
        }
        String realmGet$merchantNoDesc = ((TradePaymentOrderRealmProxyInterface)object).realmGet$merchantNoDesc();
        if (realmGet$merchantNoDesc != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.merchantNoDescIndex, rowIndex, realmGet$merchantNoDesc, false);
        }
        // The returned index is the same value placed in cache above.
        return rowIndex;
    }

    /**
     * Batch form of insert. It resolves the table once, then handles each object in one of three
     * ways: skip it if already in cache, record the existing row of an object already managed in
     * this file, or create and fill a new row. Row indices end up in cache. Example: iterating [a,
     * b, a] with an empty cache creates two rows, because the second a hits cache.containsKey and
     * is skipped.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(TradePaymentOrder.class);
        long tableNativePtr = table.getNativePtr();
        TradePaymentOrderColumnInfo columnInfo = (TradePaymentOrderColumnInfo) realm.getSchema().getColumnInfo(TradePaymentOrder.class);
        TradePaymentOrder object = null;
        while (objects.hasNext()) {
            // The cast assumes the iterator yields only TradePaymentOrder. Any other model type
            // throws ClassCastException.
            object = (TradePaymentOrder) objects.next();
            // Skipping on a cache hit stops a repeated reference from producing a second row.
            if(cache.containsKey(object)) {
                continue;
            }
            if (object instanceof RealmObjectProxy) {
                RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
                if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null && realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    // Managed objects from the same file contribute their existing index instead
                    // of a new row.
                    cache.put(object, realmObjectProxy.realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
            }
            // Each object that is not skipped gets its own new row, filled by the same
            // null-skipping writes as the single-object insert.
            long rowIndex = OsObject.createRow(table);
            cache.put(object, rowIndex);
            Table.nativeSetLong(tableNativePtr, columnInfo.idIndex, rowIndex, ((TradePaymentOrderRealmProxyInterface)object).realmGet$id(), false);
            Table.nativeSetLong(tableNativePtr, columnInfo.versionIndex, rowIndex, ((TradePaymentOrderRealmProxyInterface)object).realmGet$version(), false);
            String realmGet$createTime = ((TradePaymentOrderRealmProxyInterface)object).realmGet$createTime();
            if (realmGet$createTime != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.createTimeIndex, rowIndex, realmGet$createTime, false);
            }
            String realmGet$modifier = ((TradePaymentOrderRealmProxyInterface)object).realmGet$modifier();
            if (realmGet$modifier != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.modifierIndex, rowIndex, realmGet$modifier, false);
            }
            String realmGet$creator = ((TradePaymentOrderRealmProxyInterface)object).realmGet$creator();
            if (realmGet$creator != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.creatorIndex, rowIndex, realmGet$creator, false);
            }
            String realmGet$modifyTime = ((TradePaymentOrderRealmProxyInterface)object).realmGet$modifyTime();
            if (realmGet$modifyTime != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.modifyTimeIndex, rowIndex, realmGet$modifyTime, false);
            }
            String realmGet$status = ((TradePaymentOrderRealmProxyInterface)object).realmGet$status();
            if (realmGet$status != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.statusIndex, rowIndex, realmGet$status, false);
            }
            String realmGet$productCode = ((TradePaymentOrderRealmProxyInterface)object).realmGet$productCode();
            if (realmGet$productCode != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.productCodeIndex, rowIndex, realmGet$productCode, false);
            }
            String realmGet$merchantOrderNo = ((TradePaymentOrderRealmProxyInterface)object).realmGet$merchantOrderNo();
            if (realmGet$merchantOrderNo != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.merchantOrderNoIndex, rowIndex, realmGet$merchantOrderNo, false);
            }
            Table.nativeSetDouble(tableNativePtr, columnInfo.orderAmountIndex, rowIndex, ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderAmount(), false);
            String realmGet$orderFrom = ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderFrom();
            if (realmGet$orderFrom != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.orderFromIndex, rowIndex, realmGet$orderFrom, false);
            }
            String realmGet$merchantNo = ((TradePaymentOrderRealmProxyInterface)object).realmGet$merchantNo();
            if (realmGet$merchantNo != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.merchantNoIndex, rowIndex, realmGet$merchantNo, false);
            }
            String realmGet$accountNo = ((TradePaymentOrderRealmProxyInterface)object).realmGet$accountNo();
            if (realmGet$accountNo != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.accountNoIndex, rowIndex, realmGet$accountNo, false);
            }
            String realmGet$orderTime = ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderTime();
            if (realmGet$orderTime != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.orderTimeIndex, rowIndex, realmGet$orderTime, false);
            }
            String realmGet$orderDate = ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderDate();
            if (realmGet$orderDate != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.orderDateIndex, rowIndex, realmGet$orderDate, false);
            }
            String realmGet$orderIp = ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderIp();
            if (realmGet$orderIp != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.orderIpIndex, rowIndex, realmGet$orderIp, false);
            }
            String realmGet$orderRefererUrl = ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderRefererUrl();
            if (realmGet$orderRefererUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.orderRefererUrlIndex, rowIndex, realmGet$orderRefererUrl, false);
            }
            String realmGet$returnUrl = ((TradePaymentOrderRealmProxyInterface)object).realmGet$returnUrl();
            if (realmGet$returnUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.returnUrlIndex, rowIndex, realmGet$returnUrl, false);
            }
            String realmGet$notifyUrl = ((TradePaymentOrderRealmProxyInterface)object).realmGet$notifyUrl();
            if (realmGet$notifyUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.notifyUrlIndex, rowIndex, realmGet$notifyUrl, false);
            }
            String realmGet$cancelReason = ((TradePaymentOrderRealmProxyInterface)object).realmGet$cancelReason();
            if (realmGet$cancelReason != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.cancelReasonIndex, rowIndex, realmGet$cancelReason, false);
            }
            String realmGet$orderPeriod = ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderPeriod();
            if (realmGet$orderPeriod != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.orderPeriodIndex, rowIndex, realmGet$orderPeriod, false);
            }
            String realmGet$expireTime = ((TradePaymentOrderRealmProxyInterface)object).realmGet$expireTime();
            if (realmGet$expireTime != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.expireTimeIndex, rowIndex, realmGet$expireTime, false);
            }
            String realmGet$payWayCode = ((TradePaymentOrderRealmProxyInterface)object).realmGet$payWayCode();
            if (realmGet$payWayCode != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.payWayCodeIndex, rowIndex, realmGet$payWayCode, false);
            }
            String realmGet$payWayName = ((TradePaymentOrderRealmProxyInterface)object).realmGet$payWayName();
            if (realmGet$payWayName != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.payWayNameIndex, rowIndex, realmGet$payWayName, false);
            }
            String realmGet$remark = ((TradePaymentOrderRealmProxyInterface)object).realmGet$remark();
            if (realmGet$remark != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.remarkIndex, rowIndex, realmGet$remark, false);
            }
            String realmGet$trxType = ((TradePaymentOrderRealmProxyInterface)object).realmGet$trxType();
            if (realmGet$trxType != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.trxTypeIndex, rowIndex, realmGet$trxType, false);
            }
            String realmGet$trxNo = ((TradePaymentOrderRealmProxyInterface)object).realmGet$trxNo();
            if (realmGet$trxNo != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.trxNoIndex, rowIndex, realmGet$trxNo, false);
            }
            String realmGet$payTypeCode = ((TradePaymentOrderRealmProxyInterface)object).realmGet$payTypeCode();
            if (realmGet$payTypeCode != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.payTypeCodeIndex, rowIndex, realmGet$payTypeCode, false);
            }
            String realmGet$payTypeName = ((TradePaymentOrderRealmProxyInterface)object).realmGet$payTypeName();
            if (realmGet$payTypeName != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.payTypeNameIndex, rowIndex, realmGet$payTypeName, false);
            }
            String realmGet$fundIntoType = ((TradePaymentOrderRealmProxyInterface)object).realmGet$fundIntoType();
            if (realmGet$fundIntoType != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.fundIntoTypeIndex, rowIndex, realmGet$fundIntoType, false);
            }
            String realmGet$isRefund = ((TradePaymentOrderRealmProxyInterface)object).realmGet$isRefund();
            if (realmGet$isRefund != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.isRefundIndex, rowIndex, realmGet$isRefund, false);
            }
            String realmGet$refundTimes = ((TradePaymentOrderRealmProxyInterface)object).realmGet$refundTimes();
            if (realmGet$refundTimes != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.refundTimesIndex, rowIndex, realmGet$refundTimes, false);
            }
            String realmGet$successRefundAmount = ((TradePaymentOrderRealmProxyInterface)object).realmGet$successRefundAmount();
            if (realmGet$successRefundAmount != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.successRefundAmountIndex, rowIndex, realmGet$successRefundAmount, false);
            }
            Table.nativeSetLong(tableNativePtr, columnInfo.payChannelIdIndex, rowIndex, ((TradePaymentOrderRealmProxyInterface)object).realmGet$payChannelId(), false);
            String realmGet$orderId = ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderId();
            if (realmGet$orderId != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.orderIdIndex, rowIndex, realmGet$orderId, false);
            }
            String realmGet$salesPromotionId = ((TradePaymentOrderRealmProxyInterface)object).realmGet$salesPromotionId();
            if (realmGet$salesPromotionId != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.salesPromotionIdIndex, rowIndex, realmGet$salesPromotionId, false);
            }
            String realmGet$settleRecordId = ((TradePaymentOrderRealmProxyInterface)object).realmGet$settleRecordId();
            if (realmGet$settleRecordId != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.settleRecordIdIndex, rowIndex, realmGet$settleRecordId, false);
            }
            String realmGet$productName = ((TradePaymentOrderRealmProxyInterface)object).realmGet$productName();
            if (realmGet$productName != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.productNameIndex, rowIndex, realmGet$productName, false);
            }
            String realmGet$merchantNoDesc = ((TradePaymentOrderRealmProxyInterface)object).realmGet$merchantNoDesc();
            if (realmGet$merchantNoDesc != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.merchantNoDescIndex, rowIndex, realmGet$merchantNoDesc, false);
            }
        }
    }

    /**
     * Same flow as the single-object insert, but every nullable String is written explicitly, null
     * included, so the new row mirrors the source. No existing row is looked up. An unmanaged
     * object always gets a new row, and only an object managed in this file returns its current
     * index.
     */
    public static long insertOrUpdate(Realm realm, TradePaymentOrder object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
            // A same-file managed object returns its own index, and none of its fields are
            // rewritten.
            if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null && realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return realmObjectProxy.realmGet$proxyState().getRow$realm().getIndex();
            }
        }
        Table table = realm.getTable(TradePaymentOrder.class);
        long tableNativePtr = table.getNativePtr();
        TradePaymentOrderColumnInfo columnInfo = (TradePaymentOrderColumnInfo) realm.getSchema().getColumnInfo(TradePaymentOrder.class);
        // A new row is created unconditionally for any object that reaches this point.
        long rowIndex = OsObject.createRow(table);
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.idIndex, rowIndex, ((TradePaymentOrderRealmProxyInterface)object).realmGet$id(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.versionIndex, rowIndex, ((TradePaymentOrderRealmProxyInterface)object).realmGet$version(), false);
        String realmGet$createTime = ((TradePaymentOrderRealmProxyInterface)object).realmGet$createTime();
        if (realmGet$createTime != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.createTimeIndex, rowIndex, realmGet$createTime, false);
        } else {
            // Explicit null write. The insert variant leaves this cell untouched instead.
            Table.nativeSetNull(tableNativePtr, columnInfo.createTimeIndex, rowIndex, false);
        }
        String realmGet$modifier = ((TradePaymentOrderRealmProxyInterface)object).realmGet$modifier();
        if (realmGet$modifier != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.modifierIndex, rowIndex, realmGet$modifier, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.modifierIndex, rowIndex, false);
        }
        String realmGet$creator = ((TradePaymentOrderRealmProxyInterface)object).realmGet$creator();
        if (realmGet$creator != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.creatorIndex, rowIndex, realmGet$creator, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.creatorIndex, rowIndex, false);
        }
        String realmGet$modifyTime = ((TradePaymentOrderRealmProxyInterface)object).realmGet$modifyTime();
        if (realmGet$modifyTime != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.modifyTimeIndex, rowIndex, realmGet$modifyTime, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.modifyTimeIndex, rowIndex, false);
        }
        String realmGet$status = ((TradePaymentOrderRealmProxyInterface)object).realmGet$status();
        if (realmGet$status != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.statusIndex, rowIndex, realmGet$status, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.statusIndex, rowIndex, false);
        }
        String realmGet$productCode = ((TradePaymentOrderRealmProxyInterface)object).realmGet$productCode();
        if (realmGet$productCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.productCodeIndex, rowIndex, realmGet$productCode, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.productCodeIndex, rowIndex, false);
        }
        String realmGet$merchantOrderNo = ((TradePaymentOrderRealmProxyInterface)object).realmGet$merchantOrderNo();
        if (realmGet$merchantOrderNo != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.merchantOrderNoIndex, rowIndex, realmGet$merchantOrderNo, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.merchantOrderNoIndex, rowIndex, false);
        }
        // Written unconditionally, like the other primitives, so the row takes the source's
        // orderAmount even when it is 0.0.
        Table.nativeSetDouble(tableNativePtr, columnInfo.orderAmountIndex, rowIndex, ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderAmount(), false);
        String realmGet$orderFrom = ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderFrom();
        if (realmGet$orderFrom != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.orderFromIndex, rowIndex, realmGet$orderFrom, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.orderFromIndex, rowIndex, false);
        }
        String realmGet$merchantNo = ((TradePaymentOrderRealmProxyInterface)object).realmGet$merchantNo();
        if (realmGet$merchantNo != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.merchantNoIndex, rowIndex, realmGet$merchantNo, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.merchantNoIndex, rowIndex, false);
        }
        String realmGet$accountNo = ((TradePaymentOrderRealmProxyInterface)object).realmGet$accountNo();
        if (realmGet$accountNo != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.accountNoIndex, rowIndex, realmGet$accountNo, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.accountNoIndex, rowIndex, false);
        }
        String realmGet$orderTime = ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderTime();
        if (realmGet$orderTime != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.orderTimeIndex, rowIndex, realmGet$orderTime, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.orderTimeIndex, rowIndex, false);
        }
        String realmGet$orderDate = ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderDate();
        if (realmGet$orderDate != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.orderDateIndex, rowIndex, realmGet$orderDate, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.orderDateIndex, rowIndex, false);
        }
        String realmGet$orderIp = ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderIp();
        if (realmGet$orderIp != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.orderIpIndex, rowIndex, realmGet$orderIp, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.orderIpIndex, rowIndex, false);
        }
        String realmGet$orderRefererUrl = ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderRefererUrl();
        if (realmGet$orderRefererUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.orderRefererUrlIndex, rowIndex, realmGet$orderRefererUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.orderRefererUrlIndex, rowIndex, false);
        }
        String realmGet$returnUrl = ((TradePaymentOrderRealmProxyInterface)object).realmGet$returnUrl();
        if (realmGet$returnUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.returnUrlIndex, rowIndex, realmGet$returnUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.returnUrlIndex, rowIndex, false);
        }
        String realmGet$notifyUrl = ((TradePaymentOrderRealmProxyInterface)object).realmGet$notifyUrl();
        if (realmGet$notifyUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.notifyUrlIndex, rowIndex, realmGet$notifyUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.notifyUrlIndex, rowIndex, false);
        }
        String realmGet$cancelReason = ((TradePaymentOrderRealmProxyInterface)object).realmGet$cancelReason();
        if (realmGet$cancelReason != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.cancelReasonIndex, rowIndex, realmGet$cancelReason, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.cancelReasonIndex, rowIndex, false);
        }
        String realmGet$orderPeriod = ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderPeriod();
        if (realmGet$orderPeriod != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.orderPeriodIndex, rowIndex, realmGet$orderPeriod, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.orderPeriodIndex, rowIndex, false);
        }
        String realmGet$expireTime = ((TradePaymentOrderRealmProxyInterface)object).realmGet$expireTime();
        if (realmGet$expireTime != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.expireTimeIndex, rowIndex, realmGet$expireTime, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.expireTimeIndex, rowIndex, false);
        }
        String realmGet$payWayCode = ((TradePaymentOrderRealmProxyInterface)object).realmGet$payWayCode();
        if (realmGet$payWayCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.payWayCodeIndex, rowIndex, realmGet$payWayCode, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.payWayCodeIndex, rowIndex, false);
        }
        String realmGet$payWayName = ((TradePaymentOrderRealmProxyInterface)object).realmGet$payWayName();
        if (realmGet$payWayName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.payWayNameIndex, rowIndex, realmGet$payWayName, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.payWayNameIndex, rowIndex, false);
        }
        String realmGet$remark = ((TradePaymentOrderRealmProxyInterface)object).realmGet$remark();
        if (realmGet$remark != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.remarkIndex, rowIndex, realmGet$remark, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.remarkIndex, rowIndex, false);
        }
        String realmGet$trxType = ((TradePaymentOrderRealmProxyInterface)object).realmGet$trxType();
        if (realmGet$trxType != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.trxTypeIndex, rowIndex, realmGet$trxType, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.trxTypeIndex, rowIndex, false);
        }
        String realmGet$trxNo = ((TradePaymentOrderRealmProxyInterface)object).realmGet$trxNo();
        if (realmGet$trxNo != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.trxNoIndex, rowIndex, realmGet$trxNo, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.trxNoIndex, rowIndex, false);
        }
        String realmGet$payTypeCode = ((TradePaymentOrderRealmProxyInterface)object).realmGet$payTypeCode();
        if (realmGet$payTypeCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.payTypeCodeIndex, rowIndex, realmGet$payTypeCode, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.payTypeCodeIndex, rowIndex, false);
        }
        String realmGet$payTypeName = ((TradePaymentOrderRealmProxyInterface)object).realmGet$payTypeName();
        if (realmGet$payTypeName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.payTypeNameIndex, rowIndex, realmGet$payTypeName, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.payTypeNameIndex, rowIndex, false);
        }
        String realmGet$fundIntoType = ((TradePaymentOrderRealmProxyInterface)object).realmGet$fundIntoType();
        if (realmGet$fundIntoType != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.fundIntoTypeIndex, rowIndex, realmGet$fundIntoType, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.fundIntoTypeIndex, rowIndex, false);
        }
        String realmGet$isRefund = ((TradePaymentOrderRealmProxyInterface)object).realmGet$isRefund();
        if (realmGet$isRefund != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.isRefundIndex, rowIndex, realmGet$isRefund, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.isRefundIndex, rowIndex, false);
        }
        String realmGet$refundTimes = ((TradePaymentOrderRealmProxyInterface)object).realmGet$refundTimes();
        if (realmGet$refundTimes != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.refundTimesIndex, rowIndex, realmGet$refundTimes, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.refundTimesIndex, rowIndex, false);
        }
        String realmGet$successRefundAmount = ((TradePaymentOrderRealmProxyInterface)object).realmGet$successRefundAmount();
        if (realmGet$successRefundAmount != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.successRefundAmountIndex, rowIndex, realmGet$successRefundAmount, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.successRefundAmountIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.payChannelIdIndex, rowIndex, ((TradePaymentOrderRealmProxyInterface)object).realmGet$payChannelId(), false);
        String realmGet$orderId = ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderId();
        if (realmGet$orderId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.orderIdIndex, rowIndex, realmGet$orderId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.orderIdIndex, rowIndex, false);
        }
        String realmGet$salesPromotionId = ((TradePaymentOrderRealmProxyInterface)object).realmGet$salesPromotionId();
        if (realmGet$salesPromotionId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.salesPromotionIdIndex, rowIndex, realmGet$salesPromotionId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.salesPromotionIdIndex, rowIndex, false);
        }
        String realmGet$settleRecordId = ((TradePaymentOrderRealmProxyInterface)object).realmGet$settleRecordId();
        if (realmGet$settleRecordId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.settleRecordIdIndex, rowIndex, realmGet$settleRecordId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.settleRecordIdIndex, rowIndex, false);
        }
        String realmGet$productName = ((TradePaymentOrderRealmProxyInterface)object).realmGet$productName();
        if (realmGet$productName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.productNameIndex, rowIndex, realmGet$productName, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.productNameIndex, rowIndex, false);
        }
        String realmGet$merchantNoDesc = ((TradePaymentOrderRealmProxyInterface)object).realmGet$merchantNoDesc();
        if (realmGet$merchantNoDesc != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.merchantNoDescIndex, rowIndex, realmGet$merchantNoDesc, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.merchantNoDescIndex, rowIndex, false);
        }
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate with the same cache rules as the batch insert. Cached objects
     * are skipped, same-file managed objects record their row index, and all others get a new row
     * filled with explicit nulls for null Strings.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(TradePaymentOrder.class);
        long tableNativePtr = table.getNativePtr();
        TradePaymentOrderColumnInfo columnInfo = (TradePaymentOrderColumnInfo) realm.getSchema().getColumnInfo(TradePaymentOrder.class);
        TradePaymentOrder object = null;
        while (objects.hasNext()) {
            object = (TradePaymentOrder) objects.next();
            // A second occurrence of the same object in one batch produces no second row.
            if(cache.containsKey(object)) {
                continue;
            }
            if (object instanceof RealmObjectProxy) {
                RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
                if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null && realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    // The existing row index is recorded and the object's cells are left as they
                    // are.
                    cache.put(object, realmObjectProxy.realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
            }
            // Each remaining object gets a new row; nothing is matched against existing rows.
            long rowIndex = OsObject.createRow(table);
            cache.put(object, rowIndex);
            Table.nativeSetLong(tableNativePtr, columnInfo.idIndex, rowIndex, ((TradePaymentOrderRealmProxyInterface)object).realmGet$id(), false);
            Table.nativeSetLong(tableNativePtr, columnInfo.versionIndex, rowIndex, ((TradePaymentOrderRealmProxyInterface)object).realmGet$version(), false);
            String realmGet$createTime = ((TradePaymentOrderRealmProxyInterface)object).realmGet$createTime();
            if (realmGet$createTime != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.createTimeIndex, rowIndex, realmGet$createTime, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.createTimeIndex, rowIndex, false);
            }
            String realmGet$modifier = ((TradePaymentOrderRealmProxyInterface)object).realmGet$modifier();
            if (realmGet$modifier != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.modifierIndex, rowIndex, realmGet$modifier, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.modifierIndex, rowIndex, false);
            }
            String realmGet$creator = ((TradePaymentOrderRealmProxyInterface)object).realmGet$creator();
            if (realmGet$creator != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.creatorIndex, rowIndex, realmGet$creator, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.creatorIndex, rowIndex, false);
            }
            String realmGet$modifyTime = ((TradePaymentOrderRealmProxyInterface)object).realmGet$modifyTime();
            if (realmGet$modifyTime != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.modifyTimeIndex, rowIndex, realmGet$modifyTime, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.modifyTimeIndex, rowIndex, false);
            }
            String realmGet$status = ((TradePaymentOrderRealmProxyInterface)object).realmGet$status();
            if (realmGet$status != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.statusIndex, rowIndex, realmGet$status, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.statusIndex, rowIndex, false);
            }
            String realmGet$productCode = ((TradePaymentOrderRealmProxyInterface)object).realmGet$productCode();
            if (realmGet$productCode != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.productCodeIndex, rowIndex, realmGet$productCode, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.productCodeIndex, rowIndex, false);
            }
            String realmGet$merchantOrderNo = ((TradePaymentOrderRealmProxyInterface)object).realmGet$merchantOrderNo();
            if (realmGet$merchantOrderNo != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.merchantOrderNoIndex, rowIndex, realmGet$merchantOrderNo, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.merchantOrderNoIndex, rowIndex, false);
            }
            Table.nativeSetDouble(tableNativePtr, columnInfo.orderAmountIndex, rowIndex, ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderAmount(), false);
            String realmGet$orderFrom = ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderFrom();
            if (realmGet$orderFrom != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.orderFromIndex, rowIndex, realmGet$orderFrom, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.orderFromIndex, rowIndex, false);
            }
            String realmGet$merchantNo = ((TradePaymentOrderRealmProxyInterface)object).realmGet$merchantNo();
            if (realmGet$merchantNo != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.merchantNoIndex, rowIndex, realmGet$merchantNo, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.merchantNoIndex, rowIndex, false);
            }
            String realmGet$accountNo = ((TradePaymentOrderRealmProxyInterface)object).realmGet$accountNo();
            if (realmGet$accountNo != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.accountNoIndex, rowIndex, realmGet$accountNo, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.accountNoIndex, rowIndex, false);
            }
            String realmGet$orderTime = ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderTime();
            if (realmGet$orderTime != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.orderTimeIndex, rowIndex, realmGet$orderTime, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.orderTimeIndex, rowIndex, false);
            }
            String realmGet$orderDate = ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderDate();
            if (realmGet$orderDate != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.orderDateIndex, rowIndex, realmGet$orderDate, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.orderDateIndex, rowIndex, false);
            }
            String realmGet$orderIp = ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderIp();
            if (realmGet$orderIp != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.orderIpIndex, rowIndex, realmGet$orderIp, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.orderIpIndex, rowIndex, false);
            }
            String realmGet$orderRefererUrl = ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderRefererUrl();
            if (realmGet$orderRefererUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.orderRefererUrlIndex, rowIndex, realmGet$orderRefererUrl, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.orderRefererUrlIndex, rowIndex, false);
            }
            String realmGet$returnUrl = ((TradePaymentOrderRealmProxyInterface)object).realmGet$returnUrl();
            if (realmGet$returnUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.returnUrlIndex, rowIndex, realmGet$returnUrl, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.returnUrlIndex, rowIndex, false);
            }
            String realmGet$notifyUrl = ((TradePaymentOrderRealmProxyInterface)object).realmGet$notifyUrl();
            if (realmGet$notifyUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.notifyUrlIndex, rowIndex, realmGet$notifyUrl, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.notifyUrlIndex, rowIndex, false);
            }
            String realmGet$cancelReason = ((TradePaymentOrderRealmProxyInterface)object).realmGet$cancelReason();
            if (realmGet$cancelReason != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.cancelReasonIndex, rowIndex, realmGet$cancelReason, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.cancelReasonIndex, rowIndex, false);
            }
            String realmGet$orderPeriod = ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderPeriod();
            if (realmGet$orderPeriod != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.orderPeriodIndex, rowIndex, realmGet$orderPeriod, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.orderPeriodIndex, rowIndex, false);
            }
            String realmGet$expireTime = ((TradePaymentOrderRealmProxyInterface)object).realmGet$expireTime();
            if (realmGet$expireTime != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.expireTimeIndex, rowIndex, realmGet$expireTime, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.expireTimeIndex, rowIndex, false);
            }
            String realmGet$payWayCode = ((TradePaymentOrderRealmProxyInterface)object).realmGet$payWayCode();
            if (realmGet$payWayCode != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.payWayCodeIndex, rowIndex, realmGet$payWayCode, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.payWayCodeIndex, rowIndex, false);
            }
            String realmGet$payWayName = ((TradePaymentOrderRealmProxyInterface)object).realmGet$payWayName();
            if (realmGet$payWayName != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.payWayNameIndex, rowIndex, realmGet$payWayName, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.payWayNameIndex, rowIndex, false);
            }
            String realmGet$remark = ((TradePaymentOrderRealmProxyInterface)object).realmGet$remark();
            if (realmGet$remark != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.remarkIndex, rowIndex, realmGet$remark, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.remarkIndex, rowIndex, false);
            }
            String realmGet$trxType = ((TradePaymentOrderRealmProxyInterface)object).realmGet$trxType();
            if (realmGet$trxType != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.trxTypeIndex, rowIndex, realmGet$trxType, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.trxTypeIndex, rowIndex, false);
            }
            String realmGet$trxNo = ((TradePaymentOrderRealmProxyInterface)object).realmGet$trxNo();
            if (realmGet$trxNo != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.trxNoIndex, rowIndex, realmGet$trxNo, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.trxNoIndex, rowIndex, false);
            }
            String realmGet$payTypeCode = ((TradePaymentOrderRealmProxyInterface)object).realmGet$payTypeCode();
            if (realmGet$payTypeCode != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.payTypeCodeIndex, rowIndex, realmGet$payTypeCode, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.payTypeCodeIndex, rowIndex, false);
            }
            String realmGet$payTypeName = ((TradePaymentOrderRealmProxyInterface)object).realmGet$payTypeName();
            if (realmGet$payTypeName != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.payTypeNameIndex, rowIndex, realmGet$payTypeName, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.payTypeNameIndex, rowIndex, false);
            }
            String realmGet$fundIntoType = ((TradePaymentOrderRealmProxyInterface)object).realmGet$fundIntoType();
            if (realmGet$fundIntoType != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.fundIntoTypeIndex, rowIndex, realmGet$fundIntoType, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.fundIntoTypeIndex, rowIndex, false);
            }
            String realmGet$isRefund = ((TradePaymentOrderRealmProxyInterface)object).realmGet$isRefund();
            if (realmGet$isRefund != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.isRefundIndex, rowIndex, realmGet$isRefund, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.isRefundIndex, rowIndex, false);
            }
            String realmGet$refundTimes = ((TradePaymentOrderRealmProxyInterface)object).realmGet$refundTimes();
            if (realmGet$refundTimes != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.refundTimesIndex, rowIndex, realmGet$refundTimes, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.refundTimesIndex, rowIndex, false);
            }
            String realmGet$successRefundAmount = ((TradePaymentOrderRealmProxyInterface)object).realmGet$successRefundAmount();
            if (realmGet$successRefundAmount != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.successRefundAmountIndex, rowIndex, realmGet$successRefundAmount, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.successRefundAmountIndex, rowIndex, false);
            }
            Table.nativeSetLong(tableNativePtr, columnInfo.payChannelIdIndex, rowIndex, ((TradePaymentOrderRealmProxyInterface)object).realmGet$payChannelId(), false);
            String realmGet$orderId = ((TradePaymentOrderRealmProxyInterface)object).realmGet$orderId();
            if (realmGet$orderId != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.orderIdIndex, rowIndex, realmGet$orderId, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.orderIdIndex, rowIndex, false);
            }
            String realmGet$salesPromotionId = ((TradePaymentOrderRealmProxyInterface)object).realmGet$salesPromotionId();
            if (realmGet$salesPromotionId != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.salesPromotionIdIndex, rowIndex, realmGet$salesPromotionId, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.salesPromotionIdIndex, rowIndex, false);
            }
            String realmGet$settleRecordId = ((TradePaymentOrderRealmProxyInterface)object).realmGet$settleRecordId();
            if (realmGet$settleRecordId != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.settleRecordIdIndex, rowIndex, realmGet$settleRecordId, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.settleRecordIdIndex, rowIndex, false);
            }
            String realmGet$productName = ((TradePaymentOrderRealmProxyInterface)object).realmGet$productName();
            if (realmGet$productName != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.productNameIndex, rowIndex, realmGet$productName, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.productNameIndex, rowIndex, false);
            }
            String realmGet$merchantNoDesc = ((TradePaymentOrderRealmProxyInterface)object).realmGet$merchantNoDesc();
            if (realmGet$merchantNoDesc != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.merchantNoDescIndex, rowIndex, realmGet$merchantNoDesc, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.merchantNoDescIndex, rowIndex, false);
            }
        }
    }

    /**
     * Builds an unmanaged TradePaymentOrder holding the values read from realmObject. Depth limits
     * the traversal: a call deeper than maxDepth, or on null, returns null. The cache, keyed by
     * source, lets repeated visits to the same source share one copy, which is refilled only when
     * reached at a smaller depth than before. Example: with maxDepth 0, currentDepth 0 copies and
     * currentDepth 1 returns null.
     */
    public static TradePaymentOrder createDetachedCopy(TradePaymentOrder realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        TradePaymentOrder unmanagedObject;
        if (cachedObject == null) {
            // The new copy is cached with the current depth before it is filled.
            unmanagedObject = new TradePaymentOrder();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // Example: cached at depth 1 and reached again at depth 2. Since 2 >= 1, the
                // cached copy is returned unchanged.
                return (TradePaymentOrder)cachedObject.object;
            }
            unmanagedObject = (TradePaymentOrder)cachedObject.object;
            // Recording the smaller depth means a later visit at this depth or deeper reuses the
            // copy.
            cachedObject.minDepth = currentDepth;
        }
        TradePaymentOrderRealmProxyInterface unmanagedCopy = (TradePaymentOrderRealmProxyInterface) unmanagedObject;
        TradePaymentOrderRealmProxyInterface realmSource = (TradePaymentOrderRealmProxyInterface) realmObject;
        // The 39 fields are copied by value through the interface. The resulting object has no
        // link back to the row.
        unmanagedCopy.realmSet$id(realmSource.realmGet$id());
        unmanagedCopy.realmSet$version(realmSource.realmGet$version());
        unmanagedCopy.realmSet$createTime(realmSource.realmGet$createTime());
        unmanagedCopy.realmSet$modifier(realmSource.realmGet$modifier());
        unmanagedCopy.realmSet$creator(realmSource.realmGet$creator());
        unmanagedCopy.realmSet$modifyTime(realmSource.realmGet$modifyTime());
        unmanagedCopy.realmSet$status(realmSource.realmGet$status());
        unmanagedCopy.realmSet$productCode(realmSource.realmGet$productCode());
        unmanagedCopy.realmSet$merchantOrderNo(realmSource.realmGet$merchantOrderNo());
        unmanagedCopy.realmSet$orderAmount(realmSource.realmGet$orderAmount());
        unmanagedCopy.realmSet$orderFrom(realmSource.realmGet$orderFrom());
        unmanagedCopy.realmSet$merchantNo(realmSource.realmGet$merchantNo());
        unmanagedCopy.realmSet$accountNo(realmSource.realmGet$accountNo());
        unmanagedCopy.realmSet$orderTime(realmSource.realmGet$orderTime());
        unmanagedCopy.realmSet$orderDate(realmSource.realmGet$orderDate());
        unmanagedCopy.realmSet$orderIp(realmSource.realmGet$orderIp());
        unmanagedCopy.realmSet$orderRefererUrl(realmSource.realmGet$orderRefererUrl());
        unmanagedCopy.realmSet$returnUrl(realmSource.realmGet$returnUrl());
        unmanagedCopy.realmSet$notifyUrl(realmSource.realmGet$notifyUrl());
        unmanagedCopy.realmSet$cancelReason(realmSource.realmGet$cancelReason());
        unmanagedCopy.realmSet$orderPeriod(realmSource.realmGet$orderPeriod());
        unmanagedCopy.realmSet$expireTime(realmSource.realmGet$expireTime());
        unmanagedCopy.realmSet$payWayCode(realmSource.realmGet$payWayCode());
        unmanagedCopy.realmSet$payWayName(realmSource.realmGet$payWayName());
        unmanagedCopy.realmSet$remark(realmSource.realmGet$remark());
        unmanagedCopy.realmSet$trxType(realmSource.realmGet$trxType());
        unmanagedCopy.realmSet$trxNo(realmSource.realmGet$trxNo());
        unmanagedCopy.realmSet$payTypeCode(realmSource.realmGet$payTypeCode());
        unmanagedCopy.realmSet$payTypeName(realmSource.realmGet$payTypeName());
        unmanagedCopy.realmSet$fundIntoType(realmSource.realmGet$fundIntoType());
        unmanagedCopy.realmSet$isRefund(realmSource.realmGet$isRefund());
        unmanagedCopy.realmSet$refundTimes(realmSource.realmGet$refundTimes());
        unmanagedCopy.realmSet$successRefundAmount(realmSource.realmGet$successRefundAmount());
        unmanagedCopy.realmSet$payChannelId(realmSource.realmGet$payChannelId());
        unmanagedCopy.realmSet$orderId(realmSource.realmGet$orderId());
        unmanagedCopy.realmSet$salesPromotionId(realmSource.realmGet$salesPromotionId());
        unmanagedCopy.realmSet$settleRecordId(realmSource.realmGet$settleRecordId());
        unmanagedCopy.realmSet$productName(realmSource.realmGet$productName());
        unmanagedCopy.realmSet$merchantNoDesc(realmSource.realmGet$merchantNoDesc());
        return unmanagedObject;
    }

    /**
     * Lists each field as {name:value}, joined by commas inside "TradePaymentOrder = proxy[...]".
     * String nulls print as "null". An invalid object returns "Invalid object" without touching
     * the row. Example start: TradePaymentOrder = proxy[{id:7},{version:1},{createTime:null},...].
     */
    @Override
    public String toString() {
        // Checked first because the getters below call checkIfValid and would throw on a closed
        // Realm.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("TradePaymentOrder = proxy[");
        stringBuilder.append("{");
        stringBuilder.append("id:");
        stringBuilder.append(realmGet$id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("version:");
        stringBuilder.append(realmGet$version());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("createTime:");
        // The getter is called twice, once for the null test and once for the value, so each
        // String field is read from the row twice.
        stringBuilder.append(realmGet$createTime() != null ? realmGet$createTime() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("modifier:");
        stringBuilder.append(realmGet$modifier() != null ? realmGet$modifier() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("creator:");
        stringBuilder.append(realmGet$creator() != null ? realmGet$creator() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("modifyTime:");
        stringBuilder.append(realmGet$modifyTime() != null ? realmGet$modifyTime() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("status:");
        stringBuilder.append(realmGet$status() != null ? realmGet$status() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("productCode:");
        stringBuilder.append(realmGet$productCode() != null ? realmGet$productCode() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("merchantOrderNo:");
        stringBuilder.append(realmGet$merchantOrderNo() != null ? realmGet$merchantOrderNo() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("orderAmount:");
        // The double is appended in Java's default form, so 12.5 prints as 12.5 and 3 prints as
        // 3.0.
        stringBuilder.append(realmGet$orderAmount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("orderFrom:");
        stringBuilder.append(realmGet$orderFrom() != null ? realmGet$orderFrom() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("merchantNo:");
        stringBuilder.append(realmGet$merchantNo() != null ? realmGet$merchantNo() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("accountNo:");
        stringBuilder.append(realmGet$accountNo() != null ? realmGet$accountNo() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("orderTime:");
        stringBuilder.append(realmGet$orderTime() != null ? realmGet$orderTime() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("orderDate:");
        stringBuilder.append(realmGet$orderDate() != null ? realmGet$orderDate() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("orderIp:");
        stringBuilder.append(realmGet$orderIp() != null ? realmGet$orderIp() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("orderRefererUrl:");
        stringBuilder.append(realmGet$orderRefererUrl() != null ? realmGet$orderRefererUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("returnUrl:");
        stringBuilder.append(realmGet$returnUrl() != null ? realmGet$returnUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("notifyUrl:");
        stringBuilder.append(realmGet$notifyUrl() != null ? realmGet$notifyUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("cancelReason:");
        stringBuilder.append(realmGet$cancelReason() != null ? realmGet$cancelReason() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("orderPeriod:");
        stringBuilder.append(realmGet$orderPeriod() != null ? realmGet$orderPeriod() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("expireTime:");
        stringBuilder.append(realmGet$expireTime() != null ? realmGet$expireTime() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("payWayCode:");
        stringBuilder.append(realmGet$payWayCode() != null ? realmGet$payWayCode() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("payWayName:");
        stringBuilder.append(realmGet$payWayName() != null ? realmGet$payWayName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("remark:");
        stringBuilder.append(realmGet$remark() != null ? realmGet$remark() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("trxType:");
        stringBuilder.append(realmGet$trxType() != null ? realmGet$trxType() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("trxNo:");
        stringBuilder.append(realmGet$trxNo() != null ? realmGet$trxNo() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("payTypeCode:");
        stringBuilder.append(realmGet$payTypeCode() != null ? realmGet$payTypeCode() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("payTypeName:");
        stringBuilder.append(realmGet$payTypeName() != null ? realmGet$payTypeName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("fundIntoType:");
        stringBuilder.append(realmGet$fundIntoType() != null ? realmGet$fundIntoType() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("isRefund:");
        stringBuilder.append(realmGet$isRefund() != null ? realmGet$isRefund() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("refundTimes:");
        stringBuilder.append(realmGet$refundTimes() != null ? realmGet$refundTimes() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("successRefundAmount:");
        stringBuilder.append(realmGet$successRefundAmount() != null ? realmGet$successRefundAmount() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("payChannelId:");
        stringBuilder.append(realmGet$payChannelId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("orderId:");
        stringBuilder.append(realmGet$orderId() != null ? realmGet$orderId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("salesPromotionId:");
        stringBuilder.append(realmGet$salesPromotionId() != null ? realmGet$salesPromotionId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("settleRecordId:");
        stringBuilder.append(realmGet$settleRecordId() != null ? realmGet$settleRecordId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("productName:");
        stringBuilder.append(realmGet$productName() != null ? realmGet$productName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("merchantNoDesc:");
        stringBuilder.append(realmGet$merchantNoDesc() != null ? realmGet$merchantNoDesc() : "null");
        stringBuilder.append("}");
        // No comma follows the last field, only the closing bracket.
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Exposes the binding so static helpers can reach another proxy's Realm and Row.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Derives the hash from the Realm path, the table name and the row index, the same three
     * values equals compares, so equal proxies hash alike. It follows the usual 17/31 accumulation
     * and ignores field values.
     */
    @Override
    public int hashCode() {
        // Reads through proxyState with no validity check, so it requires an injected proxy.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into 32 bits. Example: rowIndex 5 gives 5. rowIndex 4294967299,
        // which is 2^32+3, gives (2^32+3) ^ 1 = 2^32+2, whose int cast is 2.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point to the same row index of the same table in the same
     * Realm file, whatever their field values. Proxies for two rows holding identical values are
     * not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass() comparison means a plain TradePaymentOrder is never equal to a proxy,
        // even with identical values.
        if (o == null || getClass() != o.getClass()) return false;
        TradePaymentOrderRealmProxy aTradePaymentOrder = (TradePaymentOrderRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aTradePaymentOrder.proxyState.getRealm$realm().getPath();
        // Null-safe comparison: two null paths count as equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aTradePaymentOrder.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Row index is compared last, after the path and table checks have narrowed the match to
        // the same table.
        if (proxyState.getRow$realm().getIndex() != aTradePaymentOrder.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

    /**
     * Returns the model's table class name, the same literal used by the schema builder and the
     * column info lookup.
     */
    public static String getSimpleClassName() {
        return "TradePaymentOrder";
    }
}
