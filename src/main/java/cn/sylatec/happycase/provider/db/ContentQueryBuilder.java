/*
 * Collects the pieces of a content-resolver request: a WHERE string with "?" placeholders, the
 * matching argument strings, and a sort order. It also holds optional distinct, group-by, account
 * and limit settings, which buildUri attaches to the subclass's base URI. Subclasses add
 * conditions through addCondition and chain calls with and(), relying on T being their own type.
 * delete then sends the URI, clause and arguments to a ContentResolver.
 */
package cn.sylatec.happycase.provider.db;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 这个类的作用是拼接where条件、参数和排序，并构建查询用的Uri
 */
public abstract class ContentQueryBuilder<T extends ContentQueryBuilder<?>> {

    /**
     * These fields are package-visible so code in this package can set them; any left null is not
     * added to the URI.
     */
    String account;
    Boolean distinct;
    String groupBy;
    Integer limit;
    private final StringBuilder whereClause = new StringBuilder();
    private final List<String> whereArgs = new ArrayList<>(5);
    private final StringBuilder sortOrder = new StringBuilder();

    /**
     * 将sql语句当中的参数转换为字符串。
     */
    private String toSqlArg(Object argument) {
        // A Date becomes its epoch milliseconds, a Boolean "1" or "0", and an Enum its ordinal.
        // Anything else goes through String.valueOf, so a null inside an IN list binds the text
        // "null".
        if (argument instanceof Date) {
            argument = String.valueOf(((Date) argument).getTime());
        } else if (argument instanceof Boolean) {
            argument = ((Boolean) argument) ? "1" : "0";
        } else if (argument instanceof Enum) {
            argument = String.valueOf(((Enum) argument).ordinal());
        } else {
            argument = String.valueOf(argument);
        }
        return (String) argument;
    }

    /**
     * 删除
     */
    public int delete(ContentResolver cr) {
        return cr.delete(buildUri(), getWhereClause(), getWhereArgs());
    }

    /**
     * 于是在sql语句中"and"这个可以拼接语段了
     */
    public T and() {
        whereClause.append(" AND ");
        return (T) this;
    }

    /**
     * sql 语句当中用来添加排序字段
     */
    public T orderBy(String fieldName, boolean desc) {
        // Fields are joined by commas, so orderBy("a", true) then orderBy("b", false) gives "a
        // DESC,b".
        if (sortOrder.length() > 0) {
            sortOrder.append(",");
        }
        sortOrder.append(fieldName);
        if (desc) {
            sortOrder.append(" DESC");
        }
        return (T) this;
    }

    protected void addCondition(String column, Object[] values) {

        // Conditions are appended with no separator, so and() has to be called between two of
        // them.
        whereClause.append(column);//这是第一块，表示逻辑关系式当中的列名
        if (values == null) {
            //常用的sql当中的null检查 select * from mytbale where xxxxid is null
            whereClause.append(" IS NULL");
        } else if (values.length > 1) {
            //若是多个值用in 查询。即等于10,或者 11，或者等于13
            whereClause.append(" IN (");
            // For values {1, 3} on column "collect_type", this writes "collect_type IN (?,?)" and
            // adds "1" and "3". Placeholders and arguments stay in the same order.
            for (int cursor = 0; cursor < values.length; cursor++) {
                whereClause.append("?");
                if (cursor < values.length - 1) {
                    whereClause.append(",");
                }
                whereArgs.add(toSqlArg(values[cursor]));
            }
            whereClause.append(")");
        } else if (values[0] == null) {
            //情况与上面的values为null是一样。
            whereClause.append(" IS NULL");
        } else {
            //不等于null,且等于唯一arg的
            whereClause.append("=?");//要等于的值用占位符？，参数另外传入
            whereArgs.add(toSqlArg(values[0]));
        }
    }

    protected Object[] toObjectArray(int... intVarArgs) {
        final Object[] objectArgs = new Object[intVarArgs.length];
        for (int cursor = 0; cursor < intVarArgs.length; cursor++) {
            // Boxes each int so int arguments can be passed to addCondition as Object values.
            objectArgs[cursor] = intVarArgs[cursor];
        }
        return objectArgs;
    }

    /**
     * sql语句当中最要紧的where呀这些串了
     */
    public String getWhereClause() {
        return whereClause.toString();
    }

    public String[] getWhereArgs() {
        final int size = whereArgs.size();
        // Returns null rather than an empty array when no argument was added, as getSortOrder does
        // for an empty sort.
        return (size == 0) ? null : whereArgs.toArray(new String[size]);
    }

    public String getSortOrder() {
        return sortOrder.length() > 0 ? sortOrder.toString() : null;
    }

    public Uri buildUri() {
        Uri uri = getBaseUri();
        if (distinct != null) {
            //查询集合去重，不重复
            uri = BaseContentProvider.withDistinct(uri, distinct);
        }
        if (groupBy != null) {
            uri = BaseContentProvider.withGroupBy(uri, groupBy);
        }
        if (account != null) {
            uri = BaseContentProvider.withAccount(uri, account);
        }
        if (limit != null) {
            //取多少个limit
            uri = BaseContentProvider.withLimit(uri, String.valueOf(limit));
        }
        return uri;
    }

    protected abstract Uri getBaseUri();
}
