/*
 * Pairs a publisher Description with a list of PropertySubscribers entries as a Thrift struct with
 * field ids 1 and 2. A field counts as set when its reference is non-null, and equals, hashCode,
 * compareTo, write and toString all test that. read decodes each nested PropertySubscribers by
 * calling its own read on the same protocol, and write calls each element's write, so a whole
 * publisher-to-subscribers tree passes through one stream. The copy constructor copies down
 * through PropertySubscribers' copy constructor and yields an independent tree.
 */
package com.amazon.whisperlink.service.state;

import com.amazon.whisperlink.service.Description;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class PublisherProperties implements TBase, Comparable, Serializable {
   private static final TField PUBLISHER_FIELD_DESC = new TField("publisher", TType.STRUCT, (short)1);
   /**
    * write emits this name and id, but read matches only the id 2.
    */
   private static final TField PROPERTY_SUBCRIBERS_FIELD_DESC = new TField("propertySubcribers", TType.LIST, (short)2);
   public Description publisher;
   public List<PropertySubscribers> propertySubcribers;

   public PublisherProperties() {
   }

   /**
    * Both arguments are stored by reference, so later changes to the passed list or Description
    * show up in this object.
    */
   public PublisherProperties(Description publisher, List<PropertySubscribers> propertySubcribers) {
      this();
      this.publisher = publisher;
      this.propertySubcribers = propertySubcribers;
   }

   /**
    * Each set field is copied into new objects, a new Description and a new PropertySubscribers
    * per element, and each of those copies its own Property and DeviceCallback lists. Unset fields
    * stay null.
    */
   public PublisherProperties(PublisherProperties other) {
      if(other.isSetPublisher()) {
         this.publisher = new Description(other.publisher);
      }

      if(other.isSetPropertySubcribers()) {
         List<PropertySubscribers> __this__propertySubcribers = new ArrayList();
         for (PropertySubscribers other_element : other.propertySubcribers) {
            __this__propertySubcribers.add(new PropertySubscribers(other_element));
         }

         this.propertySubcribers = __this__propertySubcribers;
      }

   }

   public PublisherProperties deepCopy() {
      return new PublisherProperties(this);
   }

   public void clear() {
      this.publisher = null;
      this.propertySubcribers = null;
   }

   public Description getPublisher() {
      return this.publisher;
   }

   public void setPublisher(Description publisher) {
      this.publisher = publisher;
   }

   public void unsetPublisher() {
      this.publisher = null;
   }

   public boolean isSetPublisher() {
      return this.publisher != null;
   }

   public void setPublisherIsSet(boolean value) {
      if(!value) {
         this.publisher = null;
      }

   }

   /**
    * Returns 0 for an unset list as well as an empty one, so use isSetPropertySubcribers to tell
    * them apart.
    */
   public int getPropertySubcribersSize() {
      return this.propertySubcribers == null?0:this.propertySubcribers.size();
   }

   /**
    * Returns null rather than an empty iterator when the list is unset.
    */
   public Iterator<PropertySubscribers> getPropertySubcribersIterator() {
      return this.propertySubcribers == null?null:this.propertySubcribers.iterator();
   }

   /**
    * Creates the list on the first add, which marks the field as set. Duplicates are kept.
    */
   public void addToPropertySubcribers(PropertySubscribers elem) {
      if(this.propertySubcribers == null) {
         this.propertySubcribers = new ArrayList();
      }

      this.propertySubcribers.add(elem);
   }

   public List<PropertySubscribers> getPropertySubcribers() {
      return this.propertySubcribers;
   }

   public void setPropertySubcribers(List<PropertySubscribers> propertySubcribers) {
      this.propertySubcribers = propertySubcribers;
   }

   public void unsetPropertySubcribers() {
      this.propertySubcribers = null;
   }

   public boolean isSetPropertySubcribers() {
      return this.propertySubcribers != null;
   }

   /**
    * Passing true does nothing, and only false clears the list.
    */
   public void setPropertySubcribersIsSet(boolean value) {
      if(!value) {
         this.propertySubcribers = null;
      }

   }

   public boolean equals(Object that) {
      if(that == null) {
         return false;
      } else {
         return that instanceof PublisherProperties?this.equals((PublisherProperties)that):false;
      }
   }

   /**
    * Presence is compared before value for each field, so two unset fields are equal while a null
    * list and an empty list are not. The list comparison is order-sensitive and relies on
    * PropertySubscribers.equals per element.
    */
   public boolean equals(PublisherProperties that) {
      if(that == null) {
         return false;
      } else {
         boolean this_present_publisher = this.isSetPublisher();
         boolean that_present_publisher = that.isSetPublisher();
         if(this_present_publisher || that_present_publisher) {
            if(!this_present_publisher || !that_present_publisher) {
               return false;
            }

            if(!this.publisher.equals(that.publisher)) {
               return false;
            }
         }

         boolean this_present_propertySubcribers = this.isSetPropertySubcribers();
         boolean that_present_propertySubcribers = that.isSetPropertySubcribers();
         if(this_present_propertySubcribers || that_present_propertySubcribers) {
            if(!this_present_propertySubcribers || !that_present_propertySubcribers) {
               return false;
            }

            if(!this.propertySubcribers.equals(that.propertySubcribers)) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Presence flags go in ahead of values, matching the set/unset rule in equals, so equal objects
    * give equal hashes.
    */
   public int hashCode() {
      HashCodeBuilder builder = new HashCodeBuilder();
      boolean present_publisher = this.isSetPublisher();
      builder.append(present_publisher);
      if(present_publisher) {
         builder.append(this.publisher);
      }

      boolean present_propertySubcribers = this.isSetPropertySubcribers();
      builder.append(present_propertySubcribers);
      if(present_propertySubcribers) {
         builder.append(this.propertySubcribers);
      }

      return builder.toHashCode();
   }

   /**
    * Compares publisher first and then the list, and returns at the first non-zero step. An unset
    * field sorts before a set one, so if this has no publisher and other has one the result is
    * negative without looking at the lists. Objects of different classes are ordered by class
    * name.
    */
   public int compareTo(Object otherObject) {
      if(!this.getClass().equals(otherObject.getClass())) {
         return this.getClass().getName().compareTo(otherObject.getClass().getName());
      } else {
         PublisherProperties other = (PublisherProperties)otherObject;
         int lastComparison = TBaseHelper.compareTo(this.isSetPublisher(), other.isSetPublisher());
         if(lastComparison != 0) {
            return lastComparison;
         } else {
            if(this.isSetPublisher()) {
               lastComparison = this.publisher.compareTo(other.publisher);
               if(lastComparison != 0) {
                  return lastComparison;
               }
            }

            lastComparison = TBaseHelper.compareTo(this.isSetPropertySubcribers(), other.isSetPropertySubcribers());
            if(lastComparison != 0) {
               return lastComparison;
            } else {
               if(this.isSetPropertySubcribers()) {
                  lastComparison = TBaseHelper.compareTo(this.propertySubcribers, other.propertySubcribers);
                  if(lastComparison != 0) {
                     return lastComparison;
                  }
               }

               return 0;
            }
         }
      }
   }

   /**
    * Only fields present in the stream are assigned, so a reused instance keeps its previous value
    * for any field missing from the input. Unknown ids and type mismatches are skipped, not
    * rejected.
    */
   public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();

      while(true) {
         while(true) {
            TField field = iprot.readFieldBegin();
            if(field.type == TType.STOP) {
               iprot.readStructEnd();
               this.validate();
               return;
            }

            TList _list10;
            int _i11;
            switch(field.id) {
            case 1:
               if(field.type == TType.STRUCT) {
                  this.publisher = new Description();
                  this.publisher.read(iprot);
               } else {
                  TProtocolUtil.skip(iprot, field.type);
               }
               break;
            case 2:
               if(field.type == TType.LIST) {
                  _list10 = iprot.readListBegin();
                  // Capacity is taken from the list header. Each element is decoded by
                  // PropertySubscribers.read, which consumes its own stop marker, so the stream is
                  // positioned at the next element afterwards.
                  this.propertySubcribers = new ArrayList(_list10.size);

                  for(_i11 = 0; _i11 < _list10.size; ++_i11) {
                     PropertySubscribers _elem9 = new PropertySubscribers();
                     _elem9.read(iprot);
                     this.propertySubcribers.add(_elem9);
                  }

                  iprot.readListEnd();
               } else {
                  TProtocolUtil.skip(iprot, field.type);
               }
               break;
            default:
               TProtocolUtil.skip(iprot, field.type);
            }

            iprot.readFieldEnd();
         }
      }
   }

   /**
    * Writes only non-null fields and then the stop marker that ends read. An empty list is still
    * written, with size 0, and reads back as set.
    */
   public void write(TProtocol oprot) throws TException {
      this.validate();
      oprot.writeStructBegin(new TStruct("PublisherProperties"));
      if(this.publisher != null) {
         oprot.writeFieldBegin(PUBLISHER_FIELD_DESC);
         this.publisher.write(oprot);
         oprot.writeFieldEnd();
      }

      if(this.propertySubcribers != null) {
         oprot.writeFieldBegin(PROPERTY_SUBCRIBERS_FIELD_DESC);
         oprot.writeListBegin(new TList(TType.STRUCT, this.propertySubcribers.size()));
         for (PropertySubscribers _iter12 : this.propertySubcribers) {
            _iter12.write(oprot);
         }

         oprot.writeListEnd();
         oprot.writeFieldEnd();
      }

      oprot.writeFieldStop();
      oprot.writeStructEnd();
   }

   /**
    * Both fields are always printed, with "null" for an unset one. For example, an instance built
    * with the no-argument constructor gives "PublisherProperties(publisher:null,
    * propertySubcribers:null)".
    */
   public String toString() {
      StringBuffer sb = new StringBuffer("PublisherProperties(");
      sb.append("publisher:");
      if(this.publisher == null) {
         sb.append("null");
      } else {
         sb.append(this.publisher);
      }

      sb.append(", ");
      sb.append("propertySubcribers:");
      if(this.propertySubcribers == null) {
         sb.append("null");
      } else {
         sb.append(this.propertySubcribers);
      }

      sb.append(")");
      return sb.toString();
   }

   public void validate() throws TException {
   }
}
