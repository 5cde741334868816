/*
 * Builds numeric properties with ranges and allowed values. Static factories create a builder per
 * numeric type by wrapping a new gloop number of that type in an observable from
 * GloopObservableFactory with an empty resolver. The nested subclasses fix the number type, so
 * max, min and the inherited choices take values of that type only.
 */
package io.toro.coder.gloop.core.model.builder.object;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopNumberObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.gloop.object.property.GloopBigDecimal;
import io.toro.gloop.object.property.GloopBigInteger;
import io.toro.gloop.object.property.GloopByte;
import io.toro.gloop.object.property.GloopDouble;
import io.toro.gloop.object.property.GloopFloat;
import io.toro.gloop.object.property.GloopInteger;
import io.toro.gloop.object.property.GloopNumber;
import io.toro.gloop.object.property.GloopShort;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * N is the number type, T the observable holding it and B the concrete builder returned by every
 * chained call; choices are typed to N through GloopChoicesBuilder.
 */
public abstract class GloopNumberBuilder<
    N extends Number,
    T extends GloopNumberObservable<N>,
    B extends GloopNumberBuilder<N, T, B>
> extends GloopChoicesBuilder<N, GloopNumber<N>, T, B> {

    public GloopNumberBuilder(T object) {
        super(object);
    }

    /**
     * Sets the upper bound on the observable; whether it is inclusive is decided by the
     * observable, not here.
     */
    public B max(N max){
        object.setMax(max);
        return (B) this;
    }

    /**
     * Sets the lower bound; setting min above max is not checked here.
     */
    public B min(N min){
        object.setMin(min);
        return (B) this;
    }

    /**
     * Each factory passes the same false and null arguments and casts the result to the raw
     * GloopNumberObservable before wrapping it in the matching nested builder.
     */
    public static GloopByteBuilder newByte(String name) {
        return new GloopByteBuilder(
            (GloopNumberObservable) GloopObservableFactory.make(
                CoderGloopResolver.empty(),
                false,
                null,
                new GloopByte(name)
            )
        );
    }

    /**
     * Wraps a GloopShort, so the returned builder accepts Short values for min, max and choices.
     */
    public static GloopShortBuilder newShort(String name) {
        return new GloopShortBuilder(
            (GloopNumberObservable) GloopObservableFactory.make(
                CoderGloopResolver.empty(),
                false,
                null,
                new GloopShort(name)
            )
        );
    }

    /**
     * Wraps a GloopInteger; for example newInteger("age").min(0).max(120) bounds the property to
     * Integer values.
     */
    public static GloopIntegerBuilder newInteger(String name) {
        return new GloopIntegerBuilder(
            (GloopNumberObservable) GloopObservableFactory.make(
                CoderGloopResolver.empty(),
                false,
                null,
                new GloopInteger(name)
            )
        );
    }

    /**
     * Wraps a GloopFloat in the same way as the other factories.
     */
    public static GloopFloatBuilder newFloat(String name) {
        return new GloopFloatBuilder(
                (GloopNumberObservable) GloopObservableFactory.make(
                        CoderGloopResolver.empty(),
                        false,
                        null,
                        new GloopFloat(name)
                )
        );
    }

    /**
     * Wraps a GloopDouble in the same way as the other factories.
     */
    public static GloopDoubleBuilder newDouble(String name) {
        return new GloopDoubleBuilder(
            (GloopNumberObservable) GloopObservableFactory.make(
                CoderGloopResolver.empty(),
                false,
                null,
                new GloopDouble(name)
            )
        );
    }

    /**
     * Wraps a GloopBigInteger, so bounds are given as BigInteger values.
     */
    public static GloopBigIntegerBuilder newBigInteger(String name) {
        return new GloopBigIntegerBuilder(
            (GloopNumberObservable) GloopObservableFactory.make(
                CoderGloopResolver.empty(),
                false,
                null,
                new GloopBigInteger(name)
            )
        );
    }

    /**
     * Wraps a GloopBigDecimal, so bounds are given as BigDecimal values.
     */
    public static GloopBigDecimalBuilder newBigDecimal(String name) {
        return new GloopBigDecimalBuilder(
            (GloopNumberObservable) GloopObservableFactory.make(
                CoderGloopResolver.empty(),
                false,
                null,
                new GloopBigDecimal(name)
            )
        );
    }

    /**
     * Each nested builder only fixes the type parameters and passes the observable up; it adds no
     * methods of its own.
     */
    public static class GloopByteBuilder extends GloopNumberBuilder<Byte, GloopNumberObservable<Byte>, GloopByteBuilder> {

        public GloopByteBuilder(GloopNumberObservable<Byte> object) {
            super(object);
        }

    }

    public static class GloopShortBuilder extends GloopNumberBuilder<Short, GloopNumberObservable<Short>, GloopShortBuilder> {

        public GloopShortBuilder(GloopNumberObservable<Short> object) {
            super(object);
        }

    }

    public static class GloopIntegerBuilder extends GloopNumberBuilder<Integer, GloopNumberObservable<Integer>, GloopIntegerBuilder> {

        public GloopIntegerBuilder(GloopNumberObservable<Integer> object) {
            super(object);
        }

    }

    /**
     * Built through its constructor with an existing Long observable, since none of the factories
     * here returns this type.
     */
    public static class GloopLongBuilder extends GloopNumberBuilder<Long, GloopNumberObservable<Long>, GloopLongBuilder> {

        public GloopLongBuilder(GloopNumberObservable<Long> object) {
            super(object);
        }

    }

    public static class GloopFloatBuilder extends GloopNumberBuilder<Float, GloopNumberObservable<Float>, GloopFloatBuilder> {

        public GloopFloatBuilder(GloopNumberObservable<Float> object) {
            super(object);
        }

    }

    public static class GloopDoubleBuilder extends GloopNumberBuilder<Double, GloopNumberObservable<Double>, GloopDoubleBuilder> {

        public GloopDoubleBuilder(GloopNumberObservable<Double> object) {
            super(object);
        }

    }

    public static class GloopBigIntegerBuilder extends GloopNumberBuilder<BigInteger, GloopNumberObservable<BigInteger>, GloopBigIntegerBuilder> {

        public GloopBigIntegerBuilder(GloopNumberObservable<BigInteger> object) {
            super(object);
        }

    }
    /**
     * Fixes the number type to BigDecimal.
     */
    public static class GloopBigDecimalBuilder extends GloopNumberBuilder<BigDecimal, GloopNumberObservable<BigDecimal>, GloopBigDecimalBuilder> {

        public GloopBigDecimalBuilder(GloopNumberObservable<BigDecimal> object) {
            super(object);
        }

    }
}
